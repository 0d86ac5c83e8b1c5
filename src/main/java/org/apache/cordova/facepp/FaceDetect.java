/*
 * A Cordova plugin action, "liveness", checks the task type and login parameters sent from
 * JavaScript, makes sure app permissions are in place, and then starts the liveness activity with
 * those values as intent extras. The activity's outcome comes back through the same callback.
 * execute stores the callback and parameters in fields. Those fields are read later by liveness(),
 * which runs either straight after a passed permission check or from onRequestPermissionResult
 * once the user grants the permissions. Each new execute call overwrites these fields, so only the
 * latest caller receives the result.
 */
package org.apache.cordova.facepp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.megvii.livenesslib.LivenessActivity;
import com.bradetro.app.econtract2.PermissionUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetect extends CordovaPlugin {

	public static final String TAG = "FaceDetect";
	
	/** 任务类型：登录。*/
	public static final String TASK_TYPE_LOGIN = "login";
	/** 任务类型：用于合同。*/
	public static final String TASK_TYPE_CONTRACT = "contract";
	
	private static final String ACTION_LIVENESS = "liveness";
	private static final int REQUEST_CODE_LIVENESS = 101;
	private static final int REQUEST_CODE_PERMISSION = 102;

	/**
	 * Callback from the most recent execute call; permission and activity results both reply
	 * through it.
	 */
	private CallbackContext callbackContext;
	/**
	 * Written by execute and read by liveness(), which may run only after the permission dialog
	 * closes, so the values must outlive the execute call.
	 */
	private String taskType;
	private String userName;
	private String url;
	private String secret;
	
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
		// A liveness call returns true even when validation fails, because the error goes out
		// through the callback; false is returned only for unknown actions.
		boolean result = true;
		this.callbackContext = callbackContext;
		if (ACTION_LIVENESS.equals(action)) {
			try {
				taskType = args.getString(0);
			} catch (JSONException e) {
				LOG.e(TAG, "Failed to get task type.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "获取任务类型失败。"));
				return result;
			}
			// Only "login" and "contract" are accepted; any other value, including null, is
			// rejected with the task type echoed in the message.
			if (!TASK_TYPE_LOGIN.equals(taskType) && !TASK_TYPE_CONTRACT.equals(taskType)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
						String.format("非法的任务类型：%s。", taskType)));
				return result;
			}
			// Login needs three more arguments at indexes 1 to 3; a missing index throws
			// JSONException, while a contract task needs only index 0.
			if(TASK_TYPE_LOGIN.equals(taskType)) {
				try {
					userName = args.getString(1);
					url = args.getString(2);
					secret = args.getString(3);
				} catch (JSONException e) {
					LOG.e(TAG, "Failed to get parameters.", e);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Failed to get parameters."));
					return result;
				}
				// Empty strings are rejected as well as nulls, so a login never launches with a
				// blank user name, URL or secret.
				if(Strings.isNullOrEmpty(userName) || Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(secret)) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Failed to get parameters."));
					return result;
				}
			}
			// When the check returns false, nothing is launched here; onRequestPermissionResult
			// picks the launch up under the same request code.
			if(PermissionUtil.checkAppPermission(this, REQUEST_CODE_PERMISSION)) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						liveness();
					}
				});
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
			throws JSONException {
		if(requestCode == REQUEST_CODE_PERMISSION) {
			// A single denied entry aborts the launch, so the activity starts only when every
			// requested permission was granted.
			for(int result : grantResults) {
				if(result == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(cordova.getActivity(), "调用人脸活体识别失败，请检查APP权限设置。", Toast.LENGTH_SHORT).show();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "调用人脸活体识别失败，请检查APP权限设置。"));
					return;
				}
			}
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					liveness();
				}
			});
		}
	}
	
	public void liveness() {
		Intent intent = new Intent();
		// Builds an explicit component in the app's own package, so the intent targets the bundled
		// liveness activity.
		intent.setClassName(cordova.getActivity().getApplicationContext().getPackageName(),
				LivenessActivity.class.getName());
		intent.putExtra("taskType", taskType);
		if(TASK_TYPE_LOGIN.equals(taskType)) {
			intent.putExtra("userName", userName);
			intent.putExtra("url", url);
			intent.putExtra("secret", secret);
		}
		if (cordova != null) {
			cordova.startActivityForResult(this, intent, REQUEST_CODE_LIVENESS);
		} else {
			LOG.e(TAG, "ERROR: You must use the CordovaInterface for this to work correctly. "
					+ "Please implement it in your activity");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("Liveness", "result code is " + resultCode);
		if (requestCode == REQUEST_CODE_LIVENESS) {
			if (resultCode == Activity.RESULT_OK) {
				boolean success = intent.getBooleanExtra("success", false);
				String result = intent.getStringExtra("result");
				// Uses the task type echoed back by the activity rather than the field, which a
				// later execute call may have changed.
				String taskType = intent.getStringExtra("taskType");
				PluginResult pluginResult;
				try {
					// For login, a successful result must be a JSON object string; if parsing
					// fails, the catch below answers "JSON Error." instead of OK.
					if(TASK_TYPE_LOGIN.equals(taskType)) {
						if(success) {
							pluginResult = new PluginResult(PluginResult.Status.OK, new JSONObject(result));
						} else {
							pluginResult = new PluginResult(PluginResult.Status.ERROR, result);
						}
					} else {
						pluginResult = new PluginResult(success ? PluginResult.Status.OK : PluginResult.Status.ERROR, result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pluginResult = new PluginResult(PluginResult.Status.ERROR, "JSON Error.");
				}
				callbackContext.sendPluginResult(pluginResult);
			} else {
				// Any code other than RESULT_OK, such as RESULT_CANCELED (0), is reported as an
				// error, for example "Error code: 0".
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error code: " + resultCode));
			}
		}
	}

}
