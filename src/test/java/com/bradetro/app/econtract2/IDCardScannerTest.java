/*
 * Drives the IDCardScanner plugin's scan action: the permission request, the extras handed to
 * ISCardScanActivity, and how a result becomes a JSON card. Results are built by hand as a
 * ResultData and delivered as the scanner's answer, so the mapping is checked without a real scan.
 * At quality 50 a compressed copy of the trimmed image is written beside it; at 100 the image
 * comes back as it is. A cancel answers NO_RESULT, and a result for another request code answers
 * INVALID_ACTION.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.pelrofen.idcardscan.sdk.ISCardScanActivity;
import com.pelrofen.idcardscan.sdk.ResultData;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class IDCardScannerTest extends AppTestBase {
    private ShadowActivity.IntentForResult scan(JSONArray args) throws Exception {
        CordovaPlugin plugin = plugin("IDCardScanner");
        assertTrue(plugin.execute("scan", args, callback));
        return started();
    }

    private File trimmedImage() throws Exception {
        // Writes a 40x30 JPEG into the cache folder for the plugin to recompress or pass through
        // as the trimmed image.
        File file = new File(activity.getCacheDir(), "trim.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void scanAsksForPermissionsThenTheRefusedLicenceGivesNoResult() throws Exception {
        plugin("IDCardScanner").execute("scan", new JSONArray(), callback);
        // The first permission is denied and the second granted; the denial alone fails the call.
        answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("\"调用身份证识别失败，请检查APP权限设置。\"", callback.await().getMessage());

        grantPermissions();
        ShadowActivity.IntentForResult started = scan(new JSONArray());
        Intent intent = started.intent;
        assertEquals(ISCardScanActivity.class.getName(), intent.getComponent().getClassName());
        // The scanner gets the app cache folder for its images, plus the key, the two colours and
        // the tip text as extras.
        assertEquals(activity.getCacheDir().toString(), intent.getStringExtra("EXTRA_KEY_IMAGE_FOLDER"));
        assertEquals("YOUR_APP_KEY", intent.getStringExtra("EXTRA_KEY_APP_KEY"));
        assertEquals(0xffff0000, intent.getIntExtra("EXTRA_KEY_COLOR_MATCH", 0));
        assertEquals(0xff00ff00, intent.getIntExtra("EXTRA_KEY_COLOR_NORMAL", 0));
        assertEquals("请将身份证放在框内识别", intent.getStringExtra("EXTRA_KEY_TIPS"));

        ISCardScanActivity scanner = Robolectric.buildActivity(ISCardScanActivity.class, intent).setup().get();
        // With the licence refused, the scanner finishes during setup. Its result code is one the
        // plugin does not know, so the plugin answers NO_RESULT and logs the unknown code under
        // the MobclickAgent tag.
        assertTrue(scanner.isFinishing());
        int code = shadowOf(scanner).getResultCode();
        deliver(started, code, null);
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.await().getStatus());
        assertTrue(logged("MobclickAgent", "Unknow result code: " + code));
    }

    @Test
    public void resultGivesTheCardWithTheTrimmedImageCompressed() throws Exception {
        grantPermissions();
        File trim = trimmedImage();
        ShadowActivity.IntentForResult started = scan(new JSONArray().put("50"));
        ResultData data = new ResultData(true, "张三", "男", "汉", "19900101", "北京", "110101199001010011",
                null, null, "/cache/ori.jpg", 90, trim.getPath(), null);
        deliver(started, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", data)
                .putExtra("EXTRA_KEY_RESULT_AVATAR", "/cache/avatar.jpg"));
        PluginResult result = callback.await();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject card = new JSONObject(result.getMessage());
        assertEquals("张三", card.getString("name"));
        assertEquals(90, card.getInt("angle"));
        assertFalse(card.has("validity"));
        assertEquals("file:///cache/ori.jpg", card.getString("oriImagePath"));
        assertEquals("file:///cache/avatar.jpg", card.getString("avatarPath"));
        // Recompressing at quality 50 writes _compress_ plus the original name next to the trimmed
        // image, and the card points at that copy.
        File compressed = new File(trim.getParent(), "_compress_trim.jpg");
        assertEquals("file://" + compressed.getPath(), card.getString("trimImagePath"));
        assertTrue(compressed.length() > 0);
    }

    @Test
    public void withoutQualityTheExtraImageIsLeftAsItIs() throws Exception {
        grantPermissions();
        File trim = trimmedImage();
        ShadowActivity.IntentForResult started = scan(new JSONArray().put("100"));
        // The data carries no trimmed path, so the trimmed image comes from the
        // EXTRA_KEY_RESULT_IMAGE extra instead.
        ResultData data = new ResultData(false, null, null, null, null, null, null, "公安局", "2030", null, 0, null, null);
        deliver(started, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", data)
                .putExtra("EXTRA_KEY_RESULT_IMAGE", trim.getPath()));
        JSONObject card = new JSONObject(callback.await().getMessage());
        assertEquals("file://" + trim.getPath(), card.getString("trimImagePath"));
        // Quality 100 leaves the image alone, so no compressed copy exists.
        assertFalse(new File(trim.getParent(), "_compress_trim.jpg").exists());
    }

    @Test
    public void cancelAndOtherRequestCodes() throws Exception {
        grantPermissions();
        ShadowActivity.IntentForResult started = scan(new JSONArray());
        deliver(started, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.await().getStatus());
        // Request code 1 is not the one scan used, and the plugin answers INVALID_ACTION through
        // the same callback.
        plugin("IDCardScanner").onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), callback.await().getStatus());
    }
}
