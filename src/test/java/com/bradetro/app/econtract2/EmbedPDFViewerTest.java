/*
 * Drives the EmbedPDFViewer plugin's viewPdf action against a local HTTP server. The plugin
 * downloads the URL to a file and starts ZalteroPdfViewer with that path in the uri extra, then
 * answers from the viewer's result code. The tests build the viewer themselves from the started
 * intent and feed its result back. They cover a two-page document, a malformed URL, a 404, a body
 * that is not a PDF and a blank URL. stopServer closes the last server started.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class EmbedPDFViewerTest extends AppTestBase {
    /**
     * Two Page objects under one Pages node with Count 2. ISO-8859-1 keeps every character as one
     * byte, so the download can be compared byte for byte.
     */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type/Page /Parent 2 0 R >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    private HttpServer server;

    private String serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL. Every
        // request to /doc.pdf gets the given status and body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
    }

    @After
    public void stopServer() {
        // Null when the test never served anything.
        if (server != null) {
            server.stop(0);
        }
    }

    private ShadowActivity.IntentForResult viewPdf(String url) throws Exception {
        CordovaPlugin plugin = plugin("EmbedPDFViewer");
        assertTrue(plugin.execute("viewPdf", new JSONArray().put(url), callback));
        return started();
    }

    @Test
    public void downloadsShowsEachPageAndAnswersOkWhenClosed() throws Exception {
        ShadowActivity.IntentForResult started = viewPdf(serve(200, PDF));
        assertEquals(ZalteroPdfViewer.class.getName(), started.intent.getComponent().getClassName());
        File saved = new File(started.intent.getStringExtra("uri"));
        // The download is saved in the econtract folder of external storage, named as an
        // underscore, digits and .pdf.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "econtract"), saved.getParentFile());
        assertTrue(saved.getName().matches("_\\d+\\.pdf"));
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));

        ActivityController<ZalteroPdfViewer> viewer = Robolectric.buildActivity(ZalteroPdfViewer.class, started.intent).setup();
        ViewGroup content = viewer.get().findViewById(android.R.id.content);
        // The content view holds the ScrollView, and its one child is the PDF view. The test
        // counts that view's children as the pages, two for PDF.
        ViewGroup pages = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(2, pages.getChildCount());

        // Back finishes the viewer with RESULT_CANCELED, and the plugin still answers OK for it.
        viewer.get().onBackPressed();
        assertTrue(viewer.get().isFinishing());
        deliver(started, shadowOf(viewer.get()).getResultCode(), shadowOf(viewer.get()).getResultIntent());
        assertEquals("OK", callback.await().getMessage().replace("\"", ""));
    }

    @Test
    public void malformedNotFoundAndNotAPdfFail() throws Exception {
        CordovaPlugin plugin = plugin("EmbedPDFViewer");
        // The unescaped space makes the URL unusable, and the plugin answers with the same error
        // it gives for the 404.
        assertTrue(plugin.execute("viewPdf", new JSONArray().put("http://127.0.0.1/a b.pdf"), callback));
        assertEquals("\"Failed to view the pdf.\"", callback.await().getMessage());
        assertTrue(plugin.execute("viewPdf", new JSONArray().put(serve(404, new byte[0])), callback));
        PluginResult notFound = callback.await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), notFound.getStatus());
        assertEquals("\"Failed to view the pdf.\"", notFound.getMessage());
        // Stopped here because the next serve replaces server, and stopServer closes only the one
        // left in the field.
        server.stop(0);

        // An HTML body downloads but can't be opened, so the viewer finishes during setup with a
        // code that is neither OK nor cancelled.
        ShadowActivity.IntentForResult started = viewPdf(serve(200, "<html></html>".getBytes(StandardCharsets.UTF_8)));
        ZalteroPdfViewer viewer = Robolectric.buildActivity(ZalteroPdfViewer.class, started.intent).setup().get();
        assertTrue(viewer.isFinishing());
        int resultCode = shadowOf(viewer).getResultCode();
        assertTrue(resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED);
        deliver(started, resultCode, null);
        assertEquals("\"Failed to view the pdf.\"", callback.await().getMessage());
    }

    @Test
    public void blankUriIsNotAccepted() throws Exception {
        CordovaPlugin plugin = plugin("EmbedPDFViewer");
        // A URL of only whitespace makes execute return false.
        assertFalse(plugin.execute("viewPdf", new JSONArray().put(" "), callback));
    }
}
