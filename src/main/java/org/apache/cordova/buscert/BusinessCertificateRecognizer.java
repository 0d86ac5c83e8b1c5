/*
 * Exposes a Cordova "recognize" action that takes a business-certificate image from the camera or
 * a picture picker, runs a recognizer SDK on it, and replies to the JavaScript caller with the
 * recognized fields as JSON. execute checks the arguments and stores them in fields, then starts
 * work directly or leaves it to the permission callback. doWork launches the camera or the picker,
 * and onActivityResult resumes with doRecogWork once imageUri is known. doRecogWork initializes
 * the SDK on a background thread and then starts recognition. The success listener passes the
 * image through handleImage before replying. Each step reads the callbackContext and option fields
 * last set by execute, so a new recognize call replaces the state of one still running.
 */
package org.apache.cordova.buscert;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.MoreObjects;
import com.google.common.primitives.Ints;
import com.pelrofen.businesscertificatesdk.BusinessCertificateSDK;
import com.pelrofen.businesscertificatesdk.CardInfo;
import com.pelrofen.businesscertificatesdk.IRecogStatusListener;
import com.pelrofen.businesscertificatesdk.ISBaseSDK;
import com.pelrofen.nativelib.BusinessCertificate;
import com.bradetro.app.econtract2.ImageHelper;
import com.bradetro.app.econtract2.PermissionUtil;
import com.bradetro.app.econtract2.R;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCertificateRecognizer extends CordovaPlugin {
    private static final String TAG = "BusCertRecognizer";
    private static final String RECOGNIZE = "recognize";
    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String DIR_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Captured and processed images are written under an "econtract" folder at the external
     * storage root; startCapture creates the folder when it is missing.
     */
    private static final String DIR_MAIN = DIR_STORAGE + File.separator + "econtract" + File.separator;
    private static final int MODE_CAMERA = 1;
    private static final int MODE_ALBUM = 2;
    /**
     * onActivityResult uses these request codes to tell a camera result from a picker result; the
     * permission code goes to PermissionUtil.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_ALBUM = 102;
    private static final int REQUEST_CODE_PERMISSION = 103;

    /**
     * This is replaced on every recognize call, and every later callback (permission, activity
     * result, recognizer listener) replies through it.
     */
    private CallbackContext callbackContext;
    /**
     * startCapture sets this to the file the camera writes, and onActivityResult sets it to the
     * picked content URI; recognition and handleImage both read it.
     */
    private Uri imageUri;
    private ProgressDialog progressDialog;
    private boolean initial = false;
    private BusinessCertificateSDK businessCertificateSDK;
    private Integer cardType;
    private Integer quality;
    private Integer width;
    private Integer height;
    private Integer mode;
    private boolean correctOrientation;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (businessCertificateSDK != null) {
            businessCertificateSDK.releaseRecognizer();
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean existActionMatched = true;
        if (RECOGNIZE.equals(action)) {
            this.callbackContext = callbackContext;
            if (args.length() < 2) {
                callbackContext.error("Mode and card type arguments are both required.");
            } else {
                // Ints.tryParse returns null for non-numeric text, so "abc" takes the Invalid mode
                // branch instead of throwing; only 1 (camera) and 2 (album) pass.
                mode = Ints.tryParse(args.getString(0));
                if (mode == null || (mode != MODE_CAMERA && mode != MODE_ALBUM)) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Invalid mode."));
                } else {
                    cardType = Ints.tryParse(args.getString(1));
                    // Supported card types of the recognizer SDK.
                    if (cardType == null || (cardType != BusinessCertificate.CARD_BIZ_LICENSE &&
                            cardType != BusinessCertificate.CARD_ORGANIZATION_CERTIFICATE &&
                            cardType != BusinessCertificate.CARD_TAX_CERTIFICATE)) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Invalid card type."));
                    } else {
                        quality = Ints.tryParse(args.getString(2));
                        // Values outside 1..99, blank or non-numeric ones included, become -1, and
                        // handleImage compresses only when quality > 0. For example, 80 is kept and
                        // 100 becomes -1.
                        if (quality == null || quality <= 0 || quality >= 100) {
                            quality = -1; // no compression.
                        }
                        // A blank or non-numeric width or height becomes 0, which means not given.
                        width = MoreObjects.firstNonNull(Ints.tryParse(args.getString(3)), 0);
                        height = MoreObjects.firstNonNull(Ints.tryParse(args.getString(4)), 0);
                        // getBoolean throws JSONException when the sixth argument is absent or
                        // cannot be read as a boolean, and execute passes that exception on to
                        // Cordova.
                        correctOrientation = args.getBoolean(5);

                        // The SDK instance is created once and reused. initial stays true until
                        // initRecognizer succeeds in doRecogWork, so an init that was refused or
                        // never reached (a denied permission, a cancel) is tried on the next call.
                        if (businessCertificateSDK == null) {
                            businessCertificateSDK = new BusinessCertificateSDK();
                            initial = true;
                        }

                        // When this returns false, nothing starts here; onRequestPermissionResult
                        // calls doWork later, once no result is denied.
                        if (PermissionUtil.checkAppPermission(this, REQUEST_CODE_PERMISSION)) {
                            doWork();
                        }
                    }
                }
            }
        } else {
            existActionMatched = false;
        }
        return existActionMatched;
    }

    /**
     * Any exception from launching the camera or the picker is logged and turned into a toast plus
     * an ERROR reply, both carrying the same message that asks the user to check the app's
     * permission settings.
     */
    private void doWork() {
        try {
            if (mode == MODE_CAMERA) {
                startCapture();
            } else {
                selectPicture();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to process...", e);
            Toast.makeText(cordova.getActivity(), "调用营业执照识别失败，请检查APP权限设置。", Toast.LENGTH_SHORT).show();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "调用营业执照识别失败，请检查APP权限设置。"));
        }
    }

    private void startCapture() {
        // The millisecond timestamp in the name gives each capture its own file, so an earlier
        // photo is not overwritten.
        String cameraPath = DIR_MAIN + "_buscert_" + System.currentTimeMillis() + ".jpg";
        File parent = new File(cameraPath).getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // EXTRA_OUTPUT makes the camera app write the full image to this file, so the camera
        // branch of onActivityResult keeps this imageUri instead of reading the returned intent.
        imageUri = Uri.fromFile(new File(cameraPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_CAMERA);
    }

    private void selectPicture() {
        // The picked image comes back as the data URI of the result intent in onActivityResult.
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        getAlbum.setType("image/*");
        cordova.startActivityForResult(this, getAlbum, REQUEST_CODE_ALBUM);
    }

    /**
     * A file URI gives its path directly. A content URI is resolved by querying the DATA column
     * and taking the first row. A null uri, any other scheme or an empty cursor gives null, and a
     * content path containing both "http" and ".com" returns null without a query.
     */
    private String getPathFromUri(final Context context, final Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                String uriPath = uri.getPath();
                if (uriPath.contains("http") && uriPath.contains(".com")) {
                    return null;
                }

                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Confirm all permissions are granted.
        for (int result : grantResults) {
            Log.i(TAG, "Grant result: " + result);
            if (result == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(cordova.getActivity(), "调用营业执照识别失败，请检查APP权限设置。", Toast.LENGTH_SHORT).show();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "调用营业执照识别失败，请检查APP权限设置。"));
                return;
            }
        }
        doWork();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    doRecogWork();
                    break;
                case REQUEST_CODE_ALBUM:
                    // The picker's data URI replaces any imageUri left over from an earlier
                    // capture.
                    imageUri = intent.getData();
                    doRecogWork();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, "用户取消。"));
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "未完成操作。"));
        }
    }

    /**
     * Builds the image returned to the caller and gives back the saved path. It returns null on
     * failure or when no processing step applied, and the caller then keeps the original URI.
     * Steps: rotation only in camera mode with correctOrientation; scaling when width or height is
     * positive, reusing the rotated bitmap if there is one, otherwise decoding from imageUri; JPEG
     * compression when quality > 0. Example: album mode, quality 80, width 0 and height 0 leaves
     * pic null, so compress decodes imageUri at 80 and saves a new _final.jpg.
     */
    private String handleImage() {
        Bitmap pic = null;
        if (mode == MODE_CAMERA && correctOrientation) {
            try {
                pic = ImageHelper.rotate(imageUri.toString(), cordova);
            } catch (IOException e) {
                Log.e(TAG, "Failed to rotate image.", e);
                return null;
            }
        }
        // If pic is still null, it means no rotation.
        if (width > 0 || height > 0) {
            if (pic == null) {
                try {
                    pic = ImageHelper.scale(imageUri.toString(), width, height, cordova);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to scale image.", e);
                    return null;
                }
            } else {
                pic = ImageHelper.scale(pic, width, height);
            }
        }
        // Each call writes a new timestamped file in DIR_MAIN rather than replacing the source
        // image.
        String imagePath = DIR_MAIN + "_" + System.currentTimeMillis() + "_final.jpg";
        if (quality > 0) {
            try {
                byte[] result;
                if (pic == null) {
                    result = ImageHelper.compress(imageUri.toString(), quality, Bitmap.CompressFormat.JPEG, cordova);
                } else {
                    result = ImageHelper.compress(pic, quality, Bitmap.CompressFormat.JPEG);
                }
                // A null compress result is treated like any other IOException below, which leaves
                // imagePath null.
                if (result == null) {
                    throw new IOException("The image could not be decoded.");
                }
                ImageHelper.save(result, imagePath);
            } catch (IOException e) {
                Log.e(TAG, "Failed to compress image.", e);
                imagePath = null;
            }
        } else if (pic != null) {
            try {
                ImageHelper.save(pic, imagePath, Bitmap.CompressFormat.JPEG);
            } catch (IOException e) {
                Log.e(TAG, "Failed to save the final image.", e);
                imagePath = null;
            }
        } else {
            // Nothing was written, so the reply keeps the original image.
            imagePath = null;
        }
        return imagePath;
    }

    // Initializes the SDK in the background if needed, then starts recognition.
    private void doRecogWork() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Starting at AUTH_SUCCESS lets an SDK that is already initialized go straight to
                // recognition without calling initRecognizer again.
                int result = ISBaseSDK.AUTH_SUCCESS;
                if (initial) {
                    try {
                        result = businessCertificateSDK.initRecognizer((Application) cordova.getActivity().getApplicationContext(),
                                R.raw.bc_classifier, APPKEY);
                        // The flag is cleared only on success, so a refused authorization is
                        // retried on the next recognize call.
                        initial = result != ISBaseSDK.AUTH_SUCCESS;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to authorize SDK", e);
                        // An exception during init sets result to -1000 and leaves initial true.
                        result = -1000;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // onPostExecute runs on the main thread, where recognition is started; any other
                // result sends the authorize-failed error instead.
                if (result == ISBaseSDK.AUTH_SUCCESS) {
                    // getPathFromUri can return null here when the URI cannot be resolved to a
                    // file path.
                    businessCertificateSDK.recognizeCard(getPathFromUri(cordova.getActivity(), imageUri), new IRecogStatusListener() {
                                @Override
                                public void onRecognizeStarted() {
                                    // The dialog is kept in a field because the success and error
                                    // callbacks dismiss it.
                                    progressDialog = ProgressDialog.show(cordova.getActivity(), "请稍候", "正在识别中，大约需要1分钟");
                                }

                                @Override
                                public void onRecognizeSuccess(CardInfo cardInfo) {
                                    Log.i(TAG, "recognize_success");
                                    JSONObject info = new JSONObject();
                                    String imagePath = imageUri.toString();
                                    // handleImage runs only after recognition succeeds, so the
                                    // recognizer reads the unprocessed image while the caller gets
                                    // the processed copy.
                                    String finalPath = handleImage();
                                    if (finalPath != null) {
                                        imagePath = Uri.fromFile(new File(finalPath)).toString();
                                    }
                                    try {
                                        // putOpt skips null values, so fields the card lacks are
                                        // missing from the JSON rather than present as null.
                                        info.putOpt("imagePath", imagePath);
                                        info.putOpt("type", cardInfo.getType());
                                        info.putOpt("name", cardInfo.getName());
                                        info.putOpt("owner", cardInfo.getOwner());
                                        info.putOpt("form", cardInfo.getForm());
                                        info.putOpt("address", cardInfo.getAddress());
                                        info.putOpt("scope", cardInfo.getScope());
                                        info.putOpt("regNum", cardInfo.getRegNum());
                                        // Some keys differ from the getter names, such as "number"
                                        // for getNum and "approvalTime" for getApprovalDate; the
                                        // JavaScript side must use these keys.
                                        info.putOpt("number", cardInfo.getNum());
                                        info.putOpt("regCapital", cardInfo.getRegCapital());
                                        info.putOpt("paidCapital", cardInfo.getPaidCapital());
                                        info.putOpt("orgNum", cardInfo.getOrgNum());
                                        info.putOpt("taxNum", cardInfo.getTaxNum());
                                        info.putOpt("periodStart", cardInfo.getPeriodStart());
                                        info.putOpt("periodEnd", cardInfo.getPeriodEnd());
                                        info.putOpt("period", cardInfo.getPeriod());
                                        info.putOpt("regAuthority", cardInfo.getRegAuthority());
                                        info.putOpt("approvalTime", cardInfo.getApprovalDate());
                                        info.putOpt("startTime", cardInfo.getStartTime());
                                        info.putOpt("status", cardInfo.getStatus());
                                        info.putOpt("duty", cardInfo.getDuty());
                                        info.putOpt("taxpayerNum", cardInfo.getTaxpayerNum());
                                        info.putOpt("irsNum", cardInfo.getIRSNum());
                                        info.putOpt("rentNum", cardInfo.getRentNum());
                                        info.putOpt("docNum", cardInfo.getDocNum());
                                        info.putOpt("validity", cardInfo.getValidity());
                                        info.putOpt("issuedOrg", cardInfo.getIssuedOrg());
                                        info.putOpt("creditCode", cardInfo.getCreditCode());
                                    } catch (JSONException e) {
                                        // The dialog is dismissed before replying on both the
                                        // error and success paths.
                                        progressDialog.dismiss();
                                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, "Error: " + e.getMessage()));
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, info));
                                }

                                @Override
                                public void onRecognizeError(int code) {
                                    progressDialog.dismiss();
                                    // The SDK's error code is not passed on; the caller always
                                    // gets the same message asking it to check that the image is
                                    // valid and clear.
                                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "识别失败，请检查图片是否合法或者清晰。"));
                                }
                            }, cardType
                    );
                } else {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error: authorize failed."));
                }
            }
        }.execute();
    }
}
