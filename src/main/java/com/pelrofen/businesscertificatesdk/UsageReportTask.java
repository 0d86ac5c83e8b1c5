/*
 * Wraps one reportUsage call so initRecognizer can refresh the cached auth record on a separate
 * thread without waiting.
 */
package com.pelrofen.businesscertificatesdk;

import android.content.Context;
import android.content.SharedPreferences;

final class UsageReportTask implements Runnable {
	private final Context context;
	private final SharedPreferences preferences;
	private final String packageName;
	private final String appKey;
	private final String signature;
	private ISBaseSDK sdk;
	
	UsageReportTask(ISBaseSDK sdk, Context context, String packageName, String appKey, String signature, SharedPreferences preferences)
    {
        this.sdk = sdk;
		this.context = context;
		this.packageName = packageName;
		this.appKey = appKey;
		this.signature = signature;
		this.preferences = preferences;
	}
	
	@Override
	public final void run()
	{
		// The returned code is discarded; only the stored AUTHINFO record and the secret field
		// carry the outcome.
		this.sdk.reportUsage(this.context, this.packageName, this.appKey, this.signature, this.preferences);
	}
}
