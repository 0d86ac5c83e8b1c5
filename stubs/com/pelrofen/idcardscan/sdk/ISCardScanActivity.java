/*
 * Stand-in for the ID card SDK's scanning activity (com.pelrofen.idcardscan.sdk.ISCardScanActivity).
 * The SDK checks the app key given in EXTRA_KEY_APP_KEY with its licence server; this stand-in for
 * that server always refuses, so the activity finishes at once with RESULT_AUTH_FAILED.
 */
package com.pelrofen.idcardscan.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ISCardScanActivity extends Activity {
    private static final String TAG = "ISCardScanActivity";

    /** Result code of a refused app key; neither RESULT_OK nor RESULT_CANCELED. */
    public static final int RESULT_AUTH_FAILED = RESULT_FIRST_USER + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "App key refused: " + getIntent().getStringExtra("EXTRA_KEY_APP_KEY"));
        setResult(RESULT_AUTH_FAILED);
        finish();
    }
}
