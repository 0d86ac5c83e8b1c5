/*
 * Runs one JPEG recognition off the main thread and reports it through IRecogStatusListener.
 * onPreExecute signals the start, doInBackground calls the native recognizer and copies each typed
 * text line into a CardInfo, and onPostExecute sends a non-negative code to onRecognizeSuccess and
 * a negative one to onRecognizeError. Each instance fills its own CardInfo, and an AsyncTask runs
 * once per instance, so each recognition needs a new task.
 */
package com.pelrofen.businesscertificatesdk;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.nativelib.BusinessCertificate;

final class RecognizeTask extends AsyncTask {
	/**
	 * Line-type codes the native recognizer attaches to each text line; each selects one CardInfo
	 * setter in doInBackground, while the credit code uses the library's own constant.
	 */
	private static final int LINE_CARD_TYPE = 50;
	private static final int LINE_COMPANY_NAME = 51;
	private static final int LINE_OPERATOR = 52;
	private static final int LINE_ORG_FORM = 53;
	private static final int LINE_ADDRESS = 54;
	private static final int LINE_BUSINESS_SCOPE = 55;
	private static final int LINE_REGISTRY_NUM = 56;
	private static final int LINE_REGISTRY_ID = 57;
	private static final int LINE_REGISTRY_CAPITAL = 58;
	private static final int LINE_PAID_IN_CAPITAL = 59;
	private static final int LINE_ORG_ID = 60;
	private static final int LINE_TAX_ID = 61;
	private static final int LINE_PERIOD_START = 62;
	private static final int LINE_PERIOD_END = 63;
	private static final int LINE_PERIOD = 64;
	private static final int LINE_ORG_AUTHENTICATION = 65;
	private static final int LINE_APPROVAL_DATE = 66;
	private static final int LINE_BUSINESS_START = 67;
	private static final int LINE_STATUS = 68;
	private static final int LINE_DUTY = 69;
	private static final int LINE_TAXPAYER_NUM = 70;
	private static final int LINE_IRS_NUM = 71;
	private static final int LINE_RENT_TAX_NUM = 72;
	private static final int LINE_DOC_NUM = 73;
	private static final int LINE_VALIDITY = 74;
	private static final int LINE_ISSUED_ORG = 75;

	private final String imagePath;
	private final int cardType;
	private IRecogStatusListener listener;
	private BusinessCertificate.ResultCard result;
	/**
	 * Filled on the background thread and passed to the listener on the main thread; fields whose
	 * line type never appears stay null.
	 */
	private CardInfo cardInfo = new CardInfo();
	private BusinessCertificateSDK sdk;

	RecognizeTask(BusinessCertificateSDK sdk,
                  IRecogStatusListener recogStatusListener, String imagePath, int cardType) {
		this.sdk = sdk;
		this.listener = recogStatusListener;
		this.imagePath = imagePath;
		this.cardType = cardType;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Default result, kept when the native call succeeds but reports zero lines.
		int ret = ISBaseSDK.ERROR_NOT_RECOGNIZABLE;
		result = new BusinessCertificate.ResultCard();
		long startTime = System.currentTimeMillis();
		// Blocking native call that fills result; a negative return is an error code, a
		// non-negative one means a card was read.
		int resultCode = BusinessCertificate.recognizeCardJpg(imagePath, result,
                cardType);
		System.out.println("recognizeCard ret=" + resultCode);
		long endTime = System.currentTimeMillis();
		Log.e("XXXXXXXXXXX", "XXXXXXXXXXX recognize " + (endTime - startTime) + "ms");
		if (resultCode >= 0) {
			// only the supported certificate types are accepted
			if (result.cardType == cardType
					&& (cardType == BusinessCertificate.CARD_BIZ_LICENSE
							|| cardType == BusinessCertificate.CARD_TAX_CERTIFICATE
							|| cardType == BusinessCertificate.CARD_ORGANIZATION_CERTIFICATE)) {
				if (result.iLineNum > 0) {
					int emptyLineCount = 0;
					for (int i = 0; i < result.iLineNum; ++i) {
						int pLineType = result.items[i].pLineType;
						String pLineText = result.items[i].pLineText;
						if (TextUtils.isEmpty(pLineText))
							emptyLineCount++;
						// Unknown line types hit default and are ignored; when a type repeats, the
						// later line overwrites the earlier value.
						switch (pLineType) {
						default:
							break;
						case LINE_CARD_TYPE:
							cardInfo.setType(pLineText);
							break;
						case LINE_COMPANY_NAME:
							cardInfo.setName(pLineText);
							break;
						case LINE_OPERATOR:
							cardInfo.setOwner(pLineText);
							break;
						case LINE_ORG_FORM:
							cardInfo.setForm(pLineText);
							break;
						case LINE_ADDRESS:
							cardInfo.setAddress(pLineText);
							break;
						case LINE_BUSINESS_SCOPE:
							cardInfo.setScope(pLineText);
							break;
						case LINE_REGISTRY_NUM:
							cardInfo.setRegNum(pLineText);
							break;
						case LINE_REGISTRY_ID:
							cardInfo.setNum(pLineText);
							break;
						case LINE_REGISTRY_CAPITAL:
							cardInfo.setRegCapital(pLineText);
							break;
						case LINE_PAID_IN_CAPITAL:
							cardInfo.setPaidCapital(pLineText);
							break;
						case LINE_ORG_ID:
							cardInfo.setOrgNum(pLineText);
							break;
						case LINE_TAX_ID:
							cardInfo.setTaxNum(pLineText);
							break;
						case LINE_PERIOD_START:
							cardInfo.setPeriodStart(pLineText);
							break;
						case LINE_PERIOD_END:
							cardInfo.setPeriodEnd(pLineText);
							break;
						case LINE_PERIOD:
							cardInfo.setPeriod(pLineText);
							break;
						case LINE_ORG_AUTHENTICATION:
							cardInfo.setRegAuthority(pLineText);
							break;
						case LINE_APPROVAL_DATE:
							cardInfo.setApprovalTime(pLineText);
							break;
						case LINE_BUSINESS_START:
							cardInfo.setStartTime(pLineText);
							break;
						case LINE_STATUS:
							cardInfo.setStatus(pLineText);
							break;
						case LINE_DUTY:
							cardInfo.setDuty(pLineText);
							break;
						case LINE_TAXPAYER_NUM:
							cardInfo.setTaxpayerNum(pLineText);
							break;
						case LINE_IRS_NUM:
							cardInfo.setIrsNum(pLineText);
							break;
						case LINE_RENT_TAX_NUM:
							cardInfo.setRentTaxNum(pLineText);
							break;
						case LINE_DOC_NUM:
							cardInfo.setDocNum(pLineText);
							break;
						case LINE_VALIDITY:
							cardInfo.setValidity(pLineText);
							break;
						case LINE_ISSUED_ORG:
							cardInfo.setIssuedOrg(pLineText);
							break;
						case BusinessCertificate.ITEM_BIZ_LICENSE_CREDIT_CODE:
							cardInfo.setCreditCode(pLineText);
						}
						// every line was empty: nothing recognized
						if (emptyLineCount == result.iLineNum) {
							resultCode = ISBaseSDK.ERROR_NOT_RECOGNIZABLE;
						}
					}
					// Passes the non-negative native code through to the listener, or
					// ERROR_NOT_RECOGNIZABLE when every line was empty.
					ret = resultCode;
				}
			} else {
				// Reached when the detected type differs from the requested one or the requested
				// type is not one of the three accepted kinds.
				ret = ISBaseSDK.ERROR_UNSUPPORT_CARD;
			}
		} else if (resultCode == BusinessCertificate.CARD_NOT_RECOGNIZABLE) {
			// Native error codes are translated into the SDK's own constants; any unlisted
			// negative code becomes ERROR_OTHER.
			ret = ISBaseSDK.ERROR_NOT_RECOGNIZABLE;
		} else if (resultCode == BusinessCertificate.FIND_NO_TEXT_LINE_IN_CARD) {
			ret = ISBaseSDK.ERROR_NO_TEXT;
		} else {
			ret = ISBaseSDK.ERROR_OTHER;
		}
		return ret;
	}

	@Override
	protected final void onPostExecute(Object code) {
		// Runs on the main thread; the cast relies on doInBackground always returning a boxed int.
		if ((Integer) code >= 0) {
			listener.onRecognizeSuccess(cardInfo);
		} else {
			listener.onRecognizeError((Integer) code);
		}
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the main thread before doInBackground starts.
		listener.onRecognizeStarted();
	}
}
