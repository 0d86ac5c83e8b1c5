/*
 * Stand-in for the PDF SDK's viewer (com.zaltero.sdk.pdf.PDFViewCtrl), not its renderer: it opens a
 * file only when it is a PDF, counts the document's pages and shows one plain placeholder page for
 * each, with its number, so a person sees how many pages were opened.
 */
package com.zaltero.sdk.pdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltero.sdk.common.PDFException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFViewCtrl extends LinearLayout {
    /** The SDK's error codes for a file that can't be read and one that is not a PDF. */
    public static final int ERROR_FILE = 1;
    public static final int ERROR_FORMAT = 2;

    /** A page object's dictionary entry; "/Type /Pages" (the page tree) does not match. */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    public PDFViewCtrl(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
    }

    public void openDoc(String path) throws PDFException {
        String content;
        try {
            content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PDFException(ERROR_FILE);
        }
        if (!content.startsWith("%PDF-")) {
            throw new PDFException(ERROR_FORMAT);
        }
        removeAllViews();
        Matcher matcher = PAGE.matcher(content);
        for (int page = 1; matcher.find(); page++) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText(String.valueOf(page));
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 600);
            params.setMargins(16, 16, 16, 16);
            addView(placeholder, params);
        }
    }
}
