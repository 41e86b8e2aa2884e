/*
 * Checks that Closeables.safeClose accepts null and does not pass on an IOException from close.
 */
package com.lorvadex.utilities;

import org.junit.Test;

import java.io.Closeable;
import java.io.IOException;

import static org.junit.Assert.assertTrue;

public class CloseablesTest {

    @Test
    public void safeCloseAcceptsNullAndSwallowsAFailingClose() {
        // A one-element array lets the anonymous Closeable record the call from inside.
        final boolean[] closed = { false };

        Closeables.safeClose(null);
        Closeables.safeClose(new Closeable() {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                throw new IOException("disk gone");
            }
        });

        // Reaching this line shows the IOException did not escape, and the flag shows close was
        // called.
        assertTrue(closed[0]);
    }
}
