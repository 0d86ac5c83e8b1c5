/*
 * Wraps the "bcrecog" native library, which recognizes business certificates from a JPEG file path
 * or a byte array, and defines the result types it works with. Callers set up the native side with
 * init or initByFD, call a recognize method with a ResultCard and one of the card type constants,
 * and can call destroy afterwards. ResultCard holds ResultItem lines, each with a type code, text
 * and four position ints. It can look up a line's position by exact text or by type code, and it
 * can sort its lines top to bottom, then left to right.
 */
package com.pelrofen.nativelib;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusinessCertificate {
	/**
	 * These negative codes and ERROR_SERIAL_NUMBER share no values with the card and item
	 * constants below, so they cannot be confused with them.
	 */
	public static final int CARD_ERROR_MEMORY_POINTER = -1;
	public static final int CARD_ERROR_MEMORY_ALIGHMENT = -2;
	public static final int CARD_ERROR_MEMORY_ALLOCATION = -3;
	public static final int CARD_NOT_RECOGNIZABLE = -4;
	public static final int FIND_NO_TEXT_LINE_IN_CARD = -5;
	public static final int TEMP_DATA_ERROR = -6;
	public static final int ERROR_SERIAL_NUMBER = -100;

	public static final int CARD_BIZ_LICENSE = 23;
	public static final int CARD_TAX_CERTIFICATE = 24;
	public static final int CARD_ORGANIZATION_CERTIFICATE = 25;

	/**
	 * Item type codes, matched against ResultItem.pLineType by getThePos; the values jump from 75
	 * to 90.
	 */
	public static final int ITEM_BIZ_LICENSE_TYPE = 50;
	public static final int ITEM_BIZ_LICENSE_COMPANY_NAME = 51;
	public static final int ITEM_BIZ_LICENSE_OWNER_NAME = 52;
	public static final int ITEM_BIZ_LICENSE_COMPANY_TYPE = 53;
	public static final int ITEM_BIZ_LICENSE_ADDRESS = 54;
	public static final int ITEM_BIZ_LICENSE_SCOPE = 55;
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_CODE = 56;
	public static final int ITEM_BIZ_LICENSE_SERIAL_NUMBER = 57;
	public static final int ITEM_BIZ_LICENSE_REG_CAPITAL = 58;
	public static final int ITEM_BIZ_LICENSE_PAIDIN_CAPITAL = 59;
	public static final int ITEM_BIZ_LICENSE_ORG_NUMBER = 60;
	public static final int ITEM_BIZ_LICENSE_TAX_NUMBER = 61;
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD_START = 62;
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD_END = 63;
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD = 64;
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_INSTITUTION = 65;
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_TIME = 66;
	public static final int ITEM_BIZ_LICENSE_START_TIME = 67;
	public static final int ITEM_BIZ_LICENSE_STATUS = 68;
	public static final int ITEM_BIZ_LICENSE_DUTY = 69;
	public static final int ITEM_BIZ_LICENSE_TAXPAYER_NUM = 70;
	public static final int ITEM_BIZ_LICENSE_NATIONALTAX_NUM = 71;
	public static final int ITEM_BIZ_LICENSE_LOCALTAX_NUM = 72;
	public static final int ITEM_BIZ_REFERENCE_NUM= 73;
	public static final int ITEM_BIZ_LICENSE_VALIDITY = 74;
	public static final int ITEM_BIZ_LICENSE_ISSUED_ORG = 75;
	public static final int ITEM_BIZ_LICENSE_CREDIT_CODE = 90;
	public static final int ITEM_BIZ_LICENSE_RESERVED = 91;

	static {
		// The library loads once, when the class is first initialized, so every native method
		// below can rely on it; if the library is missing, UnsatisfiedLinkError is thrown at this
		// point.
		System.loadLibrary("bcrecog");
	}

	public static native int init(String sDataPath);

	public static native int initByFD(Context context, FileDescriptor fd, long offset, long len, String sFontPath);

	public static native void destroy();

	public static native int recognizeCardJpg(String szFilePath,
			ResultCard rc, int cardType);

	public static native int recognizeCardData(byte data[], ResultCard rc,
			int cardType);

	public static class ResultCard implements Serializable {
		private static final long serialVersionUID = 3514315499336638160L;
		public ResultItem items[];
		public int iLineNum;
		public int cardType;

		public int headWidth;
		public int headHeight;
		public int headLeft;
		public int headTop;

		public int rotAngle;

		/**
		 * Treats a null or zero-length array as empty, so that lookups on a card with no items
		 * return null instead of throwing.
		 */
		private boolean isEmptyObjects(Object... objects) {
			if (objects == null || objects.length <= 0) {
				return true;
			}
			return false;
		}

		public int[] getTheLinePos(String content) {

			// Returns the position of the first item whose text exactly equals content; an empty
			// or null content, or no match, gives null.
			if (!TextUtils.isEmpty(content) && !isEmptyObjects(items)) {
				for (int i = 0; i < items.length; i++) {
					if (content.equals(items[i].pLineText)) {
						// The item's own array is returned, not a copy, so writes by the caller
						// change the item.
						return items[i].pLinePos;
					}
				}
			}
			return null;
		}

		public int[] getThePos(int type) {

			// Finds the first non-null item with the given type code; a null entry is skipped
			// rather than dereferenced.
			if (!isEmptyObjects(items)) {
				for (int i = 0; i < items.length; i++) {
					final ResultItem resultItem = items[i];
					if (resultItem == null) {
						continue;
					}
					if (resultItem.pLineType == type) {
						return items[i].pLinePos;
					}
				}
			}
			return null;
		}

		/**
		 * sort the items, according to the pos.
		 */
		public void sortResultItem() {
			// A null or empty array is left as it is.
			if (items == null || !(items.length > 0)) {
				return;
			}
			List<ResultItem> list = new ArrayList<BusinessCertificate.ResultItem>();
			for (ResultItem resultItem : items) {
				list.add(resultItem);
			}
			// Collections.sort is stable, so items with equal top and left positions keep their
			// earlier relative order.
			Collections.sort(list, new CompareValues());
			// The target array has exactly the list's size, so toArray fills it and returns it,
			// and items is replaced by this new array.
			items = list.toArray(new ResultItem[items.length]);
		}

		@Override
		public String toString() {
			return "ResultCard [items=" + Arrays.toString(items) + ", iLineNum="
					+ iLineNum + ", cardType=" + cardType + ", headWidth="
					+ headWidth + ", headHeight=" + headHeight + ", headLeft="
					+ headLeft + ", headTop=" + headTop + ", rotAngle="
					+ rotAngle + "]";
		}

		/*
		 * We assume that default order is top down , small value top
		 */
		private static final class CompareValues implements
				Comparator<ResultItem> {
			/**
			 * Orders by the top position first, then by the left position.
			 */
			@Override
			public final int compare(ResultItem lhs, ResultItem rhs) {
				// Index 1 is compared first, ascending, and index 0 breaks ties. For example,
				// [10,40] sorts after [5,40] because the tops match and 10 > 5, while [90,20]
				// comes before both.
				int retVal = 1;
				int lhsPos[] = lhs.pLinePos;
				int rhsPos[] = rhs.pLinePos;
				if (lhsPos[1] < rhsPos[1]) {
					retVal = -1;
				} else if (lhsPos[1] == rhsPos[1]) {
					retVal = Integer.compare(lhsPos[0], rhsPos[0]);
				} else {
					retVal = 1;
				}

				return retVal;
			}
		}
	}

	public static class ResultItem implements Serializable {

		public int pLineType;
		/**
		 * Four ints; the comparator reads index 0 as left and index 1 as top.
		 */
		public int[] pLinePos;
		public String pLineTypeString;
		public String pLineText;

		public ResultItem() {
			// Allocating the array here means that a default-constructed item always has a
			// non-null pLinePos of length 4 for the comparator to read.
			pLinePos = new int[4];
		}

		@Override
		public String toString() {
			return "ResultItem [pLineType=" + pLineType + ", pLineTypeString="
					+ pLineTypeString + ", pLineText=" + pLineText
					+ ", pLinePos=" + Arrays.toString(pLinePos) + "]";
		}

	}

}
