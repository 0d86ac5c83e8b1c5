package com.pelrofen.businesscertificatesdk;

public interface IRecogStatusListener {
	/**
	 * Callback for recognition start
	 */
	void onRecognizeStarted();

	/**
	 * Callback for recognition success
	 * 
	 * @param cardInfo
	 *            The certificate information Object
	 */
	void onRecognizeSuccess(CardInfo cardInfo);

	/**
	 * 
	 * Callback of the failure
	 * 
	 * @param errorCode
	 *            The error code
	 * 
	 */
	void onRecognizeError(int errorCode);
}
