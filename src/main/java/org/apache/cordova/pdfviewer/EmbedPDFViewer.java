/*
 * Downloads a PDF over HTTP to external storage and opens it in an in-app viewer activity, for the
 * Cordova action viewPdf. execute stores the callback and starts a background task. That task
 * saves the response body to a file and returns its path, or null on failure. On the main thread
 * the path either fails the callback or launches the viewer, and onActivityResult settles the
 * callback when the viewer closes. The single callbackContext field is the state shared across
 * these steps.
 */
package org.apache.cordova.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.bradetro.app.econtract2.ZalteroPdfViewer;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class EmbedPDFViewer extends CordovaPlugin {

    /**
     * Tags the viewer launch so onActivityResult can tell its result apart from any other request
     * code.
     */
    private static final int REQUEST_CODE = 100;
    private static final String TAG = "EmbedPDFViewer";
    /**
     * Replaced by each accepted viewPdf call and read later by both the download task and
     * onActivityResult.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for any other action and for a missing or blank first argument, since
        // optString gives "" when it is absent; no callback is stored and nothing is downloaded.
        boolean shouldAllow = false;
        if ("viewPdf".equals(action)) {
            String pdfURIStr = args.optString(0);
            if (pdfURIStr != null && !pdfURIStr.trim().equals("")) {
                this.callbackContext = callbackContext;
                downloadAndView(pdfURIStr);
                // True is returned before the download finishes; the outcome reaches JavaScript
                // later through the stored callbackContext.
                shouldAllow = true;
            }
        }
        return shouldAllow;
    }


    private void downloadAndView(final String uri) {
        // Takes the URL and yields the saved file's path, or null when nothing was saved.
        AsyncTask<String, Void, String> httpTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                String uri = params[0];
                CloseableHttpClient client = HttpClientBuilder.create().build();
                String localPdfPath = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    // A malformed address throws IllegalArgumentException here and fails like a
                    // download error.
                    HttpGet request = new HttpGet(uri);
                    request.setHeader("Accept", "application/pdf");
                    HttpResponse response = client.execute(request);
                    Log.e(TAG, "response code: " + response.getStatusLine().getStatusCode());
                    // Only status 200 saves a file; any other status, even another 2xx, returns
                    // null, and the finally block still closes the client.
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // Builds a path such as <external root>/econtract/_<current millis>.pdf.
                        localPdfPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                                .append(File.separator)
                                .append("econtract").append(File.separator)
                                .append("_").append(System.currentTimeMillis())
                                .append(".pdf")
                                .toString();
                        is = response.getEntity().getContent();
                        File f = new File(localPdfPath);
                        // Creates the econtract directory on the first download.
                        if (!f.getParentFile().exists()) {
                            f.getParentFile().mkdirs();
                        }
                        os = new FileOutputStream(localPdfPath);
                        // Copies the whole body; both streams are closed in the finally block.
                        ByteStreams.copy(is, os);
                    } else
                        return null;
                } catch (IOException | IllegalArgumentException e) {
                    MobclickAgent.reportError(cordova.getActivity(),e);
                    Log.e(TAG, String.format("Failed to download the file from: %s.", uri), e);
                    // Clears the path so a failure partway through the copy still yields the error
                    // callback.
                    localPdfPath = null;
                } finally {
                    Closeables.closeQuietly(is);
                    try {
                        // The true flag swallows close failures, so an error while closing the
                        // output or the client never replaces the result already computed.
                        Closeables.close(os, true);
                        Closeables.close(client, true);
                    } catch (IOException e) {

                    }
                }
                return localPdfPath;
            }

            @Override
            protected void onPostExecute(final String pdfPath) {
                // Runs on the main thread; an empty or null path means the download failed.
                if (Strings.isNullOrEmpty(pdfPath))
                    callbackContext.error("Failed to view the pdf.");
                else {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // Explicit intent to the viewer activity, carrying the local file path
                            // in the "uri" extra.
                            intent.setClass(cordova.getActivity().getApplicationContext(), ZalteroPdfViewer.class);
                            intent.putExtra("uri", pdfPath);
                            // Passing this plugin lets Cordova route the viewer's result back to
                            // onActivityResult.
                            cordova.startActivityForResult(EmbedPDFViewer.this, intent, REQUEST_CODE);
                        }
                    });

                }
            }
        };

        // The thread pool lets this download run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            // Both RESULT_OK and RESULT_CANCELED count as success, so closing the viewer with back
            // still reports "OK".
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                callbackContext.error("Failed to view the pdf.");
            } else
                callbackContext.success("OK");
        } else {
            // Any other request code fails the stored callback.
            callbackContext.error("Unknown request code.");
        }
    }
}
