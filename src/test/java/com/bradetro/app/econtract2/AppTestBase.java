/*
 * Gives the plugin tests a running MainActivity with the start page loaded, plus helpers that
 * drive a Cordova plugin through Robolectric. The helpers look a plugin up by service name, grant
 * or answer runtime permissions, pick up the activity a plugin started for a result, and play a
 * result back. A test calls execute with the shared callback, then answerPermissions or started,
 * then deliver, then callback.await. Because await clears the stored answer, one callback serves
 * several calls in the same test.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity, loads the page behind the refused licence and hands out its plugins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected Callback callback = new Callback();

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
    }

    protected CordovaPlugin plugin(String service) {
        // Takes the engine view by the fixed id 100 and asks its web view's plugin manager for the
        // plugin registered under the service name.
        CordovaWebViewEngine.EngineView view = (CordovaWebViewEngine.EngineView) activity.findViewById(100);
        return view.getCordovaWebView().getPluginManager().getPlugin(service);
    }

    protected void grantPermissions() {
        // Grants both permissions up front, so tests that call this first see the plugin start its
        // activity rather than request permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the last permission request as the person would, one result per permission. */
    protected String[] answerPermissions(int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was requested", request);
        // Android asks through an activity of its own; drop it from the started ones.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        // The activity hands the results on to the plugin that asked. grantResults must line up
        // with requestedPermissions, so two requested permissions take two results.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        return request.requestedPermissions;
    }

    /** Waits for the activity that a plugin started for a result, from any thread. */
    protected ShadowActivity.IntentForResult started() {
        // Up to 500 rounds of 20 ms, about ten seconds. Each round idles the main looper first, so
        // work a plugin posted from a background thread can run before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            sleep();
        }
        throw new AssertionError("no activity was started");
    }

    protected void deliver(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Plays the result back as if the started activity had finished; the plugin that started
        // it answers through the callback.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    protected static boolean logged(String tag, String text) {
        // True when any entry under the tag contains the text as a substring; a tag with no
        // entries gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A callback that keeps what the plugin answered. */
    protected static class Callback extends CallbackContext {
        /**
         * Volatile because a plugin may answer from a background thread while await polls on the
         * test thread.
         */
        private volatile PluginResult result;

        Callback() {
            // The id is fixed and no web view is given, so answers reach result only through the
            // override below.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        /** Runs the main looper until the plugin answers, background work included. */
        public PluginResult await() {
            // Up to 1000 rounds of 20 ms, about twenty seconds. The check after idling lets an
            // answer posted to the looper end the wait without sleeping.
            for (int i = 0; i < 1000 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (result == null) {
                    sleep();
                }
            }
            if (result == null) {
                fail("the plugin did not answer");
            }
            PluginResult answer = result;
            // Cleared so the next execute on the same callback is waited for afresh rather than
            // returning this answer again.
            result = null;
            return answer;
        }
    }
}
