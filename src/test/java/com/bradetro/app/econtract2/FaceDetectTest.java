/*
 * Drives the FaceDetect plugin's liveness action, which starts LivenessActivity and answers from
 * its result. The liveness helper builds that activity from the started intent, then presses back
 * or clicks one of its buttons, and feeds the result back. The contract task answers with a
 * verdict and the login task with a sign-in object. Missing or wrong arguments are answered with
 * fixed messages.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.megvii.livenesslib.LivenessActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FaceDetectTest extends AppTestBase {
    /**
     * Statuses are compared as ordinals because getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private PluginResult liveness(JSONArray args, int button) throws Exception {
        CordovaPlugin plugin = plugin("FaceDetect");
        plugin.execute("liveness", args, callback);
        ShadowActivity.IntentForResult started = started();
        assertEquals(LivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class, started.intent).setup().get();
        // A negative button means back. Any other value clicks the layout child at button + 1, so
        // 0 picks the second child.
        if (button < 0) {
            liveness.onBackPressed();
        } else {
            ViewGroup layout = (ViewGroup) ((ViewGroup) liveness.findViewById(android.R.id.content)).getChildAt(0);
            layout.getChildAt(1 + button).performClick();
        }
        deliver(started, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        return callback.await();
    }

    @Test
    public void contractAsksForPermissionsThenReportsTheVerdict() throws Exception {
        plugin("FaceDetect").execute("liveness", new JSONArray().put("contract"), callback);
        // One denial fails the call with ERROR status and the permission message.
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        PluginResult denied = callback.await();
        assertEquals(ERROR, denied.getStatus());
        assertEquals("\"调用人脸活体识别失败，请检查APP权限设置。\"", denied.getMessage());

        grantPermissions();
        PluginResult live = liveness(new JSONArray().put("contract"), 0);
        assertEquals(OK, live.getStatus());
        assertEquals("\"A live face was detected.\"", live.getMessage());
        PluginResult none = liveness(new JSONArray().put("contract"), 1);
        assertEquals(ERROR, none.getStatus());
        assertEquals("\"No live face was detected.\"", none.getMessage());
        // Back gives a result the plugin reports as error code 0.
        assertEquals("\"Error code: 0\"", liveness(new JSONArray().put("contract"), -1).getMessage());
    }

    @Test
    public void loginAnswersTheSignInObject() throws Exception {
        grantPermissions();
        // After the task type, login takes a user name, a URL and a third string.
        JSONArray args = new JSONArray().put("login").put("alice").put("http://localhost/").put("s3cret");
        PluginResult live = liveness(args, 0);
        assertEquals(OK, live.getStatus());
        assertEquals("alice", new JSONObject(live.getMessage()).getString("userName"));
        // The second button fails login just as it fails contract.
        assertEquals(ERROR, liveness(args, 1).getStatus());
    }

    @Test
    public void badArgumentsAreRejected() throws Exception {
        CordovaPlugin plugin = plugin("FaceDetect");
        plugin.execute("liveness", new JSONArray(), callback);
        assertEquals("\"获取任务类型失败。\"", callback.await().getMessage());
        plugin.execute("liveness", new JSONArray().put("x"), callback);
        assertEquals("\"非法的任务类型：x。\"", callback.await().getMessage());
        // Login with only a user name, or with a blank URL, gets the same parameter failure.
        plugin.execute("liveness", new JSONArray().put("login").put("alice"), callback);
        assertEquals("\"Failed to get parameters.\"", callback.await().getMessage());
        plugin.execute("liveness", new JSONArray().put("login").put("alice").put("").put("s"), callback);
        assertEquals("\"Failed to get parameters.\"", callback.await().getMessage());
    }
}
