/*
 * Starts the Cordova web app only after the PDF Library initializes with the fixed serial and key.
 * It ties that library and MobclickAgent reporting to the activity lifecycle.
 */
package com.bradetro.app.econtract2;

import android.os.Bundle;
import android.util.Log;

import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.PDFException;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    private static final String TAG = "MainActivity";

    static {
        // Runs once when the class is loaded, so the native code is present before onCreate calls
        // Library.init.
        System.loadLibrary("rdk");
    }

    private static final String ZALTERO_SN = "YOUR_ZALTERO_SN";
    private static final String ZALTERO_KEY ="YOUR_ZALTERO_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Library.init(ZALTERO_SN, ZALTERO_KEY);
        } catch (PDFException e) {
            MobclickAgent.reportError(this, e);
            Log.e(TAG, "Failed to initiate the pdf viewer.", e);
            // Returning here skips analytics setup and loadUrl, so the web content is never
            // loaded.
            return;
        }
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        loadUrl(launchUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Released after super.onDestroy; a failure is only reported and logged.
            Library.release();
        } catch (PDFException e) {
            MobclickAgent.reportError(this, e);
            Log.e(TAG, "Failed to release zaltero library.", e);
        }
    }
}
