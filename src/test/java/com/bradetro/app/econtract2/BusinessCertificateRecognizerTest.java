/*
 * Drives the BusinessCertificateRecognizer plugin's recognize action. The tests cover argument
 * checks, the permission request, the camera and album intents, and the answers after a photo, a
 * picked picture, a cancel or an unfinished result. The licence is refused in this setup, so every
 * image that reaches recognition is answered with the authorize failure. Mode 1 starts image
 * capture and mode 2 starts a pick from images, as cameraAndAlbumAreStarted shows.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BusinessCertificateRecognizerTest extends AppTestBase {
    /**
     * Compared with its JSON quotes, since getMessage returns the encoded string.
     */
    private static final String PERMISSION_ERROR = "\"调用营业执照识别失败，请检查APP权限设置。\"";

    private static JSONArray args(String mode, String cardType) {
        // Six arguments: mode and card type, then quality 80 and zero width and height as strings,
        // then a boolean.
        return new JSONArray().put(mode).put(cardType).put("80").put("0").put("0").put(false);
    }

    private ShadowActivity.IntentForResult recognize(String mode) throws Exception {
        assertTrue(plugin("BusinessCertificateRecognizer").execute("recognize", args(mode, "23"), callback));
        return started();
    }

    private String photograph() throws Exception {
        // Mode 1 is the camera. The test saves an 80x60 JPEG at the output path the capture intent
        // names, then returns OK with no data, so the plugin must read that file itself.
        ShadowActivity.IntentForResult started = recognize("1");
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageHelper.save(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), output.getPath(), Bitmap.CompressFormat.JPEG);
        deliver(started, Activity.RESULT_OK, null);
        return callback.await().getMessage();
    }

    @Test
    public void invalidArgumentsAreRejected() throws Exception {
        CordovaPlugin plugin = plugin("BusinessCertificateRecognizer");
        // A single argument is rejected before mode or card type is looked at.
        plugin.execute("recognize", new JSONArray().put("1"), callback);
        assertEquals("\"Mode and card type arguments are both required.\"", callback.await().getMessage());
        // Mode 3 is refused as invalid, and so is card type 26, while 23 and 24 are accepted in
        // the other tests.
        plugin.execute("recognize", args("3", "23"), callback);
        assertEquals("\"Invalid mode.\"", callback.await().getMessage());
        plugin.execute("recognize", args("2", "26"), callback);
        assertEquals("\"Invalid card type.\"", callback.await().getMessage());
    }

    @Test
    public void permissionsAreRequestedAndADenialFails() throws Exception {
        plugin("BusinessCertificateRecognizer").execute("recognize", args("1", "24"), callback);
        // One of the two permissions denied is enough for the whole call to fail with the
        // permission message.
        String[] requested = answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(2, requested.length);
        assertEquals(PERMISSION_ERROR, callback.await().getMessage());
    }

    @Test
    public void cameraAndAlbumAreStarted() throws Exception {
        grantPermissions();
        Intent capture = recognize("1").intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo path is an econtract folder holding _buscert_, digits and .jpg.
        assertTrue(output.getPath().matches("/.+/econtract/_buscert_\\d+\\.jpg"));
        // A blank quality, width and height mean none is given.
        JSONArray blanks = new JSONArray().put("2").put("23").put("").put("").put("").put(false);
        assertTrue(plugin("BusinessCertificateRecognizer").execute("recognize", blanks, callback));
        Intent pick = started().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void licenceIsAskedAgainAfterARefusal() throws Exception {
        grantPermissions();
        assertEquals("\"Error: authorize failed.\"", photograph());
        // The second call gets the same failure, so the refusal is not remembered and the licence
        // is asked for again.
        assertEquals("\"Error: authorize failed.\"", photograph());
    }

    @Test
    public void pickedPictureIsRecognisedBehindTheLicence() throws Exception {
        grantPermissions();
        ShadowActivity.IntentForResult started = recognize("2");
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        ImageHelper.save(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), picture.getPath(), Bitmap.CompressFormat.JPEG);
        // The picked picture comes back as a file URI in the result's data.
        deliver(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("\"Error: authorize failed.\"", callback.await().getMessage());
    }

    @Test
    public void cancelAndUnfinishedResults() throws Exception {
        grantPermissions();
        deliver(recognize("1"), Activity.RESULT_CANCELED, null);
        PluginResult cancelled = callback.await();
        // A cancel answers with NO_RESULT status yet still carries a message. RESULT_FIRST_USER
        // from the album answers with a different message.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), cancelled.getStatus());
        assertEquals("\"用户取消。\"", cancelled.getMessage());
        deliver(recognize("2"), Activity.RESULT_FIRST_USER, null);
        assertEquals("\"未完成操作。\"", callback.await().getMessage());
    }
}
