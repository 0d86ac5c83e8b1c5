/*
 * Checks BusinessCertificateSDK's licence handling, and the lookups and sort on
 * BusinessCertificate.ResultCard. A missing key fails with ERROR_APP_KEY, and stored licence info
 * whose deadline has passed does not give AUTH_SUCCESS. The card tests build items by hand from a
 * line type, a text and a left and top position.
 */
package com.pelrofen.businesscertificatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.bradetro.app.econtract2.R;
import com.pelrofen.nativelib.BusinessCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessCertificateSDKTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final BusinessCertificateSDK sdk = new BusinessCertificateSDK();

    @Test
    public void licenceRules() {
        assertEquals(ISBaseSDK.ERROR_APP_KEY, sdk.initRecognizer(application, R.raw.bc_classifier, null));
        // Seconds since the epoch, one day back. Stored under AUTHINFO with error 0, so the passed
        // deadline is the only fault in it.
        long yesterday = System.currentTimeMillis() / 1000 - 86400;
        application.getSharedPreferences("ISBaseSDK", Context.MODE_PRIVATE).edit()
                .putString("AUTHINFO", "{\"error\":0,\"deadLine\":" + yesterday + "}").commit();
        assertNotEquals(ISBaseSDK.AUTH_SUCCESS, sdk.initRecognizer(application, R.raw.bc_classifier, "YOUR_APP_KEY"));
        sdk.releaseRecognizer();
    }

    private static BusinessCertificate.ResultItem item(int type, String text, int left, int top) {
        BusinessCertificate.ResultItem item = new BusinessCertificate.ResultItem();
        item.pLineType = type;
        item.pLineText = text;
        item.pLinePos[0] = left;
        item.pLinePos[1] = top;
        return item;
    }

    @Test
    public void resultCardLookupsAndSort() {
        BusinessCertificate.ResultItem name = item(51, "ACME", 10, 20);
        BusinessCertificate.ResultItem address = item(54, "Road", 5, 40);
        BusinessCertificate.ResultItem owner = item(52, "ACME", 30, 20);
        BusinessCertificate.ResultCard card = new BusinessCertificate.ResultCard();
        card.items = new BusinessCertificate.ResultItem[] {address, owner, name};
        // The text lookup returns the position array of the first matching item in array order.
        // owner comes before name and both read ACME, so owner's array is returned.
        assertSame(owner.pLinePos, card.getTheLinePos("ACME"));
        assertNull(card.getTheLinePos("none"));
        // Unmatched or empty text gives null.
        assertNull(card.getTheLinePos(""));
        // The type lookup passes over the null entry without failing.
        card.items = new BusinessCertificate.ResultItem[] {null, address, owner, name};
        assertSame(address.pLinePos, card.getThePos(54));
        assertNull(card.getThePos(90));

        card.items = new BusinessCertificate.ResultItem[] {address, owner, name};
        card.sortResultItem();
        // From address, owner and name, the sort gives name, owner and address: types 51, 52 and
        // 54, with tops 20, 20 and 40.
        assertArrayEquals(new BusinessCertificate.ResultItem[] {name, owner, address}, card.items);
    }
}
