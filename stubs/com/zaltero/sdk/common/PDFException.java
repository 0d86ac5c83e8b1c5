/*
 * Stand-in for the PDF SDK's exception (com.zaltero.sdk.common.PDFException): it keeps the SDK's
 * error code.
 */
package com.zaltero.sdk.common;

public class PDFException extends Exception {
    private final int lastError;

    public PDFException(int errorCode) {
        super("PDF SDK error " + errorCode);
        lastError = errorCode;
    }

    public int getLastError() {
        return lastError;
    }
}
