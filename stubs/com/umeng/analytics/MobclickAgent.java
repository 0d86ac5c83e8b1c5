/*
 * Stand-in for the Umeng analytics service (com.umeng.analytics.MobclickAgent): only the members
 * that the app calls. Each one writes what it would report to android.util.Log and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reportError: " + error);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "reportError: " + error);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType: " + type);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume: session opened for " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause: session closed for " + context.getClass().getName());
    }
}
