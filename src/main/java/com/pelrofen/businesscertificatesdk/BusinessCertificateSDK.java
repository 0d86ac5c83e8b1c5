package com.pelrofen.businesscertificatesdk;

import android.content.Context;

import com.pelrofen.nativelib.BusinessCertificate;

import java.io.FileDescriptor;

/**
 * 
 * Class :BusinessCertificateSDK
 * 
 */
public class BusinessCertificateSDK extends ISBaseSDK {

	/**
	 * Description
	 * 
	 * Used for initializing Native Lib (must be executed before use).
	 * 
	 * @param context
	 *            Application Context.
	 * @param localLicenseFD
	 *            LocalLicense file.
	 * @param localLicenseStartOffset
	 *            LocalLicense startOffset.
	 * @param localLicenseLength
	 *            LocalLicense length.
	 * @param appkey
	 *            developer appkey.
	 */
	@Override
    final int initFromDescriptor(Context context, FileDescriptor localLicenseFD, long localLicenseStartOffset,
                           long localLicenseLength, String appkey) {
		return BusinessCertificate.initByFD(context, localLicenseFD, localLicenseStartOffset, localLicenseLength, appkey);
	}

	/**
	 * Release native resources
	 */
    @Override
    final void destroyNative() {
		BusinessCertificate.destroy();
	}

	/**
	 * Description
	 * 
	 * Used for certificate recognition.
	 * 
	 * @param imagePath
	 *            Picture path (JPEG).
	 * @param listener
	 *            Callback of the recognition result.
	 * @param cardType
	 *            Certificate type to recognize.
	 * 
	 */
	public void recognizeCard(final String imagePath,
                              final IRecogStatusListener listener, final int cardType) {
		if (listener == null) {
			return;
		}
		RecognizeTask recognizeTask = new RecognizeTask(this, listener, imagePath,
				cardType);
		recognizeTask.execute();
	}
}
