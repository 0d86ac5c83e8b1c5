/*
 * Gates native engine startup behind a license check and records the outcome. initRecognizer
 * chooses a path by key length: keys of 26 or more characters go straight to the subclass's
 * initFromDescriptor with a raw-resource license. Shorter keys are checked against a cached JSON
 * auth record and the MD5 of the app's signing certificate; the record is fetched over HTTP
 * through reportUsage when the cached one fails, and otherwise refreshed on a background thread
 * through UsageReportTask. The static initialized and lastResult fields are shared by all
 * instances, so after a success later calls return the stored result until releaseRecognizer
 * clears the flag.
 */
package com.pelrofen.businesscertificatesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 
 * Class Key: SDK return value; BaseSDK
 * 
 */
public abstract class ISBaseSDK {

	/**
	 * 
	 * The return value
	 * 
	 * = 0 Verification is successful;
	 * 
	 * @see #ERROR_APP_KEY
	 * @see #ERROR_APP_INFO
	 * @see #ERROR_EXPIRED
	 * 
	 */
	public static final int AUTH_SUCCESS = 0;

	/**
	 * The return value
	 * 
	 * Incorrect initialization parameters
	 * 
	 * @see #initRecognizer(Application, int, String)
	 */
	public static final int ERROR_APP_KEY = -1;

	/**
	 * The return value
	 * 
	 * ERROR_APP_INFO indicates that you are running on an incorrect Apk.
	 * 
	 * If there are errors such as no network, it will always run without
	 * ERROR_APP_INFO
	 * 
	 * @see #initRecognizer(Application, int, String)
	 */
	public static final int ERROR_APP_INFO = -2;

	/**
	 * The return value
	 * 
	 * Expired
	 * 
	 * @see #initRecognizer(Application, int, String)
	 */
	public static final int ERROR_EXPIRED = -3;

	/**
	 * The return value
	 * 
	 * Identification error
	 * 
	 * @see BusinessCertificateSDK#recognizeCard(String, IRecogStatusListener, int)
	 */
	public static final int ERROR_NOT_RECOGNIZABLE = -101;

	/**
	 * The return value
	 * 
	 * Unable to recognize text
	 * 
	 * @see BusinessCertificateSDK#recognizeCard(String, IRecogStatusListener, int)
	 */
	public static final int ERROR_NO_TEXT = -102;

	/**
	 * The return value
	 * 
	 * The imported type does not match the requested type
	 * 
	 * @see BusinessCertificateSDK#recognizeCard(String, IRecogStatusListener, int)
	 */
	public static final int ERROR_UNSUPPORT_CARD = -103;

	/**
	 * The return value
	 * 
	 * Other errors
	 * 
	 * @see #initRecognizer(Application, int, String)
	 * @see BusinessCertificateSDK#recognizeCard(String, IRecogStatusListener, int)
	 */
	public static final int ERROR_OTHER = -104;

	/**
	 * Static, so shared by every instance of every subclass; set only when lastResult is
	 * AUTH_SUCCESS and cleared by releaseRecognizer.
	 */
	private static boolean initialized = false;

	/**
	 * Returned unchanged by initRecognizer whenever initialized is already true.
	 */
	private static int lastResult = 0;

	/**
	 * Overwritten by verifyAuthInfo with the record's "secret" field (empty when absent, via
	 * optString); on the short-key path this value, not the caller's key, is handed to the native
	 * init.
	 */
	private String secret = "";

	/**
	 * Opens the resource id as an AssetFileDescriptor and forwards its descriptor, start offset
	 * and length, so the license is read in place inside the APK; an unknown id makes
	 * openRawResourceFd throw.
	 */
	private int initFromRawResource(Application application, int localLicense,
			String appKey) {
		AssetFileDescriptor afd = application.getResources()
				.openRawResourceFd(localLicense);
		return initFromDescriptor(application, afd.getFileDescriptor(),
				afd.getStartOffset(), afd.getLength(), appKey);
	}

	abstract int initFromDescriptor(Context context,
                                    FileDescriptor localLicense, long localLicenseStartOffset,
                                    long localLicenseLength, String appKey);

	/**
	 * 
	 * Description
	 * 
	 * Methods used for initializing Native Lib (must be executed before use).
	 * 
	 * @param application
	 *            Application
	 * 
	 * @param localLicense
	 *            LocalLicense file.
	 * 
	 * @param appKey
	 *            developer appkey.
	 * 
	 * 
	 * @see #AUTH_SUCCESS
	 * @see #ERROR_EXPIRED
	 */
	public int initRecognizer(
			Application application, int localLicense, String appKey) {
		// Once a check has succeeded, the whole verification is skipped until releaseRecognizer
		// resets the flag.
		if (!initialized) {
			if (appKey == null) {
				return ERROR_APP_KEY;
			}
			// For example, a 20-character key takes the cached-record and server path, while a
			// 32-character key is passed directly to the native init.
			boolean deprecated = appKey.length() < 26;
			if (deprecated) {
				SharedPreferences sp = application.getSharedPreferences(
						"ISBaseSDK", Context.MODE_PRIVATE);
				String packageName = application.getPackageName();
				String appSignature = getSignatureHash(application, packageName);
				// Holds the raw body of the last HTTP 200 response stored by reportUsage.
				String AuthInfo = sp.getString("AUTHINFO", null);
				if (!TextUtils.isEmpty(AuthInfo)) {
					lastResult = verifyAuthInfo(AuthInfo, appSignature);
				} else {
					lastResult = ERROR_EXPIRED;
				}
				// A missing or rejected cached record forces a blocking network request on the
				// calling thread; a valid one is still refreshed, but on a new thread so the
				// caller is not delayed.
				if (lastResult != AUTH_SUCCESS) {
					lastResult = reportUsage(application, packageName, appKey,
							appSignature, sp);
				} else {
					new Thread(new UsageReportTask(this, application,
							packageName, appKey, appSignature, sp)).start();
				}
				// The native init's return value is not kept here, so on this path lastResult
				// comes only from the auth record.
				if (lastResult == AUTH_SUCCESS)
					initFromRawResource(application, localLicense, secret);
			} else {
				lastResult = initFromRawResource(application, localLicense,
						appKey);
			}
			if (lastResult == AUTH_SUCCESS) {
				initialized = true;
			}
		}
		return lastResult;
	}

	/**
	 * Package-private so UsageReportTask can call it. Sends package name, device id and key as
	 * newline-separated key:value pairs, and maps any non-200 status or exception to ERROR_OTHER.
	 */
	int reportUsage(Context context, String packageName, String appKey,
                    String signatureHash, SharedPreferences sp)
	{
		int tmpResult = ERROR_OTHER;
		HttpURLConnection con = null;
		try {
			String body = "app_id:" + packageName + "\n" + "device_id:"
					+ getDeviceId(context, sp) + "\n" + "app_key:" + appKey;
			StringBuilder sb = new StringBuilder();
			sb.append("https://api.example/bcr/BCRSDK_Update_Usage_2");
			sb.append("?app_key=").append(appKey);
			sb.append("&app_id=").append(packageName);
			URL url = new URL(sb.toString());
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.getOutputStream().write(body.getBytes());
			if (con.getResponseCode() == 200) {
				String AuthInfo = readStream(con.getInputStream());
				// commit() writes synchronously, so the new record is stored before it is
				// verified, even when verification then rejects it.
				sp.edit().putString("AUTHINFO", AuthInfo).commit();
				tmpResult = verifyAuthInfo(AuthInfo, signatureHash);
			} else {
				tmpResult = ERROR_OTHER;
			}
		} catch (UnknownHostException e) {
			tmpResult = ERROR_OTHER;
		} catch (Exception e) {
			e.printStackTrace();
			tmpResult = ERROR_OTHER;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return tmpResult;
	}

	/**
	 * An error field other than 0 is returned unchanged as the result, and an unparsable body
	 * yields ERROR_OTHER. With error 0, a non-empty secret must equal the signature hash after
	 * removing colons and upper-casing (for example "ab:cd" becomes "ABCD"), else ERROR_APP_INFO;
	 * then the current time must not exceed deadLine, else ERROR_EXPIRED. Missing numeric fields
	 * read as 0, so a record without deadLine counts as expired.
	 */
	private int verifyAuthInfo(String AuthInfo, String appSignature) {
		int tmpResult = ERROR_OTHER;
		try {
			JSONObject json = new JSONObject(AuthInfo);
			int error = json.optInt("error");
			String secret = json.optString("secret");
			long deadLine = json.optLong("deadLine");
			// Stored before any check, so even a rejected record replaces the previous secret.
			this.secret = secret;
			// Converted to seconds so it compares against deadLine in the same unit.
			long time = System.currentTimeMillis() / 1000;
			if (error == 0) {
				if (!TextUtils.isEmpty(secret)
						&& (!TextUtils.equals(appSignature, secret.replace(":",
								"").toUpperCase()))) {
					tmpResult = ERROR_APP_INFO;
				} else if (time > deadLine) {
					tmpResult = ERROR_EXPIRED;
				} else {
					tmpResult = AUTH_SUCCESS;
				}
			} else {
				tmpResult = error;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpResult;
	}

	/**
	 * Computes an identifier once and then returns the stored DEVICEID value: the telephony device
	 * id first, then the system serial property when that is empty or has more than ten '0'
	 * characters, then ANDROID_ID when still empty, and finally the current time in milliseconds.
	 */
	private String getDeviceId(Context context, SharedPreferences sp) {
		String id = sp.getString("DEVICEID", null);
		if (id == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				id = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean needsFallback = TextUtils.isEmpty(id);
			if (!needsFallback) {
				// IDs consisting mostly of zeros are treated as placeholders
				int zeroCount = 0;
				for (char ch : id.toCharArray()) {
					if (ch == '0') {
						zeroCount++;
					}
				}
				// For example, an id of fifteen '0' characters gives zeroCount 15, which exceeds
				// 10 and triggers the serial lookup.
				needsFallback = zeroCount > 10;
			}
			if (needsFallback) {
				try {
					// SystemProperties is reached by reflection; any failure is ignored and leaves
					// id as it was.
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					id = (String) get.invoke(c, "ro.serialno");
				} catch (Exception e) {
				}
			}
			if (TextUtils.isEmpty(id)) {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (TextUtils.isEmpty(id))
				id = String.valueOf(System.currentTimeMillis());
			sp.edit().putString("DEVICEID", id).commit();
		}
		return id;
	}

	/**
	 * Returns null when there is no signature or the lookup throws; a null hash never equals a
	 * non-empty secret in verifyAuthInfo.
	 */
	private String getSignatureHash(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if (signatures.length != 0) {
				return md5Hex(signatures[0].toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends "\n" after every line, so a non-empty result always ends in a newline.
	 */
	private static String readStream(InputStream inStream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		StringBuffer sb = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}

	/**
	 * Each digest byte becomes two characters, indexing the table c first with its high nibble and
	 * then its low one, so the 16-byte MD5 yields 32 characters; the masks keep both indices in
	 * 0..15 even for negative bytes. Any exception yields null.
	 */
	private String md5Hex(byte[] data) {
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			byte[] md5HashValue = md5.digest();
			char[] c = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38,
					0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };
			StringBuilder sb = new StringBuilder();
			for (byte b : md5HashValue) {
				sb.append(c[(b & 0xF0) >> 4]);
				sb.append(c[b & 0x0F]);
			}
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 
	 * Description
	 * 
	 * Methods used for releasing some resources.
	 * 
	 * 
	 */
	public void releaseRecognizer() {
		// Native teardown runs before the flag is cleared, so the next initRecognizer repeats the
		// full check.
		destroyNative();
		initialized = false;
	}

	abstract void destroyNative();
}
