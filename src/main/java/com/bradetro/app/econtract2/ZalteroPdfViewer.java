package com.bradetro.app.econtract2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;

import com.zaltero.sdk.common.PDFException;
import com.zaltero.sdk.pdf.PDFViewCtrl;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the local PDF whose path comes in the extra "uri". Back finishes it with RESULT_CANCELED;
 * a document that can't be opened finishes it with RESULT_FIRST_USER, which EmbedPDFViewer reports
 * as a failure.
 */
public class ZalteroPdfViewer extends Activity {
    private static final String TAG = "ZalteroPdfViewer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("uri");
        PDFViewCtrl pdfViewCtrl = new PDFViewCtrl(this);
        try {
            pdfViewCtrl.openDoc(uri);
        } catch (PDFException e) {
            MobclickAgent.reportError(this, e);
            Log.e(TAG, String.format("Failed to open the pdf: %s.", uri), e);
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pdfViewCtrl);
        setContentView(scrollView);
    }
}
