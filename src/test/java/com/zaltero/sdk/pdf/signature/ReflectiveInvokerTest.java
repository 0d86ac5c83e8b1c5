/*
 * Tests ReflectiveInvoker against the nested Handle class. createInstance must build an object
 * through its private (long, boolean) constructor, and invokeStatic must call its private static
 * methods by name. A null class, a class without that constructor, an unknown method name or a
 * null result must each raise PDFException with error code 8, which assertFails checks.
 */
package com.zaltero.sdk.pdf.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltero.sdk.common.PDFException;

import org.junit.Test;

public class ReflectiveInvokerTest {
    static class Handle {
        final long ptr;
        final boolean autoClose;

        private Handle(long ptr, boolean autoClose) {
            this.ptr = ptr;
            this.autoClose = autoClose;
        }

        private static String twice(String s) {
            return s + s;
        }

        private static String none(Integer i) {
            return null;
        }
    }

    private interface Call {
        void run() throws PDFException;
    }

    private static void assertFails(Call call) {
        try {
            call.run();
            // This line is reached only if run returned normally. fail throws AssertionError,
            // which the PDFException catch does not swallow, so the test fails.
            fail("no PDFException");
        } catch (PDFException e) {
            assertEquals(8, e.getLastError());
        }
    }

    @Test
    public void createInstanceUsesTheLongBooleanConstructor() throws PDFException {
        Handle handle = (Handle) ReflectiveInvoker.createInstance(Handle.class, 42L, true);
        assertEquals(42L, handle.ptr);
        assertEquals(true, handle.autoClose);
        assertFails(() -> ReflectiveInvoker.createInstance(null, 1L, false));
        // String has no (long, boolean) constructor.
        assertFails(() -> ReflectiveInvoker.createInstance(String.class, 1L, false));
    }

    @Test
    public void invokeStaticReturnsTheResultOrFails() throws PDFException {
        assertEquals("abab", ReflectiveInvoker.invokeStatic(Handle.class, "twice", "ab"));
        assertFails(() -> ReflectiveInvoker.invokeStatic(Handle.class, "missing", "ab"));
        assertFails(() -> ReflectiveInvoker.invokeStatic(Handle.class, "none", 1));
    }
}
