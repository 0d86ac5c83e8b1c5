package org.apache.cordova.idcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.pelrofen.idcardscan.sdk.ISCardScanActivity;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.bradetro.app.econtract2.ImageHelper;
import com.bradetro.app.econtract2.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.apache.cordova.camera.FileHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDCardScanner extends CordovaPlugin {
	private static final String TAG = "IDCardScanner";
	
	private static final int REQUEST_CODE_PERMISSION = 101;
	
	private static final int REQUEST_CODE = 100;
	private static final String ACTION_NAME = "scan";
	private static final String APP_KEY = "YOUR_APP_KEY";
	
	private CallbackContext callbackContext;
	/**
	 * Compression level for the trimmed image; -1 disables compression, and only values 1 to 99
	 * take effect because values of 100 or more are reset to -1 and onActivityResult compresses
	 * only when the value is above 0. With no argument the previous call's value is kept.
	 */
	private int quality = -1;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean result = false;
		this.callbackContext = callbackContext;
		Log.i(TAG, "start to scan the ID card................");
		if (ACTION_NAME.equals(action)) {
			if(args.length() > 0) {
				// tryParse yields null for non-numeric text, so "abc" gives -1, "80" gives 80, and
				// "100" is parsed and then reset to -1 below.
				Integer parsed = Ints.tryParse(args.getString(0));
				quality = parsed != null ? parsed : -1;
				if(quality >= 100) {
					quality = -1;
				}
			}
			// When the check returns false, the scan is started from onRequestPermissionResult
			// instead.
			if(PermissionUtil.checkAppPermission(this, REQUEST_CODE_PERMISSION)){
				doWork();
			}
			// True for any "scan" call, including one that is still waiting on permissions.
			result = true;
		}
		return result;
	}
	
	private void doWork() {
		// Configures the scanner: it stores images in the app cache directory, uses the given
		// colors for matched and normal frame states, shows a prompt, and asks for the complete
		// card image.
		final Intent intent = new Intent(cordova.getActivity(), ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", cordova.getActivity().getApplicationContext().getCacheDir().toString());
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xffff0000);// 原色：0xffff0000
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xff00ff00);// 原色   0xff00ff00

		// ------Mandatory------
		intent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY);// 必填

		// ------Optional------
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");
		intent.putExtra("EXTRA_KEY_COMPLETECARD_IMAGE", 1);
		// --------------------
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				cordova.startActivityForResult(IDCardScanner.this,
						intent, REQUEST_CODE);
			}
		});
	}
	
	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
			throws JSONException {
		// One denied permission shows a toast and answers with an error; otherwise the scan
		// starts.
		for(int result : grantResults) {
			if(result == PackageManager.PERMISSION_DENIED) {
				Toast.makeText(cordova.getActivity(), "调用身份证识别失败，请检查APP权限设置。", Toast.LENGTH_SHORT).show();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "调用身份证识别失败，请检查APP权限设置。"));
				return;
			}
		}
		doWork();
	}
	
	private String convertURI(String uri) {
		if(!Strings.isNullOrEmpty(uri) && !uri.startsWith("file://")) {
			uri = "file://" + uri;
		}
		return uri;
	}
	
	private String compressImage(String imgPath, int quality) {
		LOG.i(TAG, "Try to compress Image: %s.", imgPath);
		try {
			byte[] data = ImageHelper.compress(imgPath, quality, Bitmap.CompressFormat.JPEG, cordova);
			if(data != null) {
				File srcFile = new File(FileHelper.getRealPath(imgPath, cordova));
				File destFile = new File(srcFile.getParent(), "_compress_" + srcFile.getName());
				String pathRes = destFile.getAbsolutePath();
				ImageHelper.save(data, pathRes);
				LOG.i(TAG, "Compress image to: %s.", pathRes);
				imgPath = convertURI(pathRes);
			}
		} catch (IOException e) {
			LOG.e(TAG, String.format("Failed to compress image: %s.", imgPath), e);
		}
		return imgPath;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (REQUEST_CODE == requestCode) {
			// 扫描成功
			if (resultCode == Activity.RESULT_OK) {
				// org.json's putOpt skips null values, so fields the scanner left unset are simply
				// absent from the JSON sent back.
				ResultData result = (ResultData) intent.getSerializableExtra("EXTRA_KEY_RESULT");
				JSONObject obj = new JSONObject();
				if (null != result) {
					try {
						obj.putOpt("isFront", result.isFront());
						obj.putOpt("name", result.getName());
						obj.putOpt("sex", result.getSex());
						obj.putOpt("national", result.getNational());
						obj.putOpt("birthday", result.getBirthday());
						obj.putOpt("address", result.getAddress());
						obj.putOpt("id", result.getId());
						obj.putOpt("issueauthority", result.getIssueauthority());
						obj.putOpt("validity", result.getValidity());
						obj.putOpt("oriImagePath", convertURI(result.getOriImagePath()));
						obj.putOpt("angle", result.getAngel());
						
						// Falls back to a separate result extra when the result object carries no
						// trimmed image path; the avatar path below follows the same fallback.
						String trimImagePath = result.getTrimImagePath();
						if(Strings.isNullOrEmpty(trimImagePath)) {
							trimImagePath = intent.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
						}
						trimImagePath = convertURI(trimImagePath);
						if(quality > 0) {
							trimImagePath = compressImage(trimImagePath, quality);
						}
						obj.putOpt("trimImagePath", trimImagePath);
						
						String avatarPath = result.getAvatarPath();
						if(Strings.isNullOrEmpty(avatarPath)) {
							avatarPath = intent.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
						}
						avatarPath = convertURI(avatarPath);
						obj.putOpt("avatarPath", avatarPath);
					} catch (JSONException e) {
						// A failed JSON write reports JSON_EXCEPTION and returns, so no partial
						// object is sent as OK.
						if(callbackContext != null) {
							callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
						}
						return;
					}
					if(callbackContext != null) {
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, obj));
					}
				} else if (callbackContext != null) {
					// A scan that returns no result data is answered like any other unfinished scan.
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel is reported as NO_RESULT rather than as an error.
				if (callbackContext != null) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
				}
			}
			// 其他情况失败
			else {
				// Any result code other than OK or canceled is logged through the analytics error
				// report and then answered like a cancel.
				MobclickAgent.reportError(cordova.getActivity(), "Unknow result code: " + resultCode);
				if (callbackContext != null) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
				}
			}

		} else {
			// Activity results for any other request code are answered with INVALID_ACTION.
			if (callbackContext != null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		}
	}

}
