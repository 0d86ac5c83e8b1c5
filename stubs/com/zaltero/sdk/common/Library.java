/*
 * Stand-in for the PDF SDK's licence (com.zaltero.sdk.common.Library). A stand-in for a licence
 * check always refuses: init throws PDFException whatever serial number and key it gets.
 */
package com.zaltero.sdk.common;

public class Library {
    /** The SDK's error code for a serial number or key that is not accepted. */
    public static final int ERROR_INVALID_LICENSE = 7;

    public static void init(String sn, String key) throws PDFException {
        throw new PDFException(ERROR_INVALID_LICENSE);
    }

    public static void release() throws PDFException {
        // Nothing was initialised, so there is nothing to release.
    }
}
