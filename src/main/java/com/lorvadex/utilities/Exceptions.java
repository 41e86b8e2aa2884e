/*
 * Renders a throwable's stack trace as text, optionally appending each nested cause's trace; the
 * shorter overloads default to including causes and to DEFAULT_MAX_STACK_TRACE_LENGTH.
 */
package com.lorvadex.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.SneakyThrows;

public final class Exceptions {

    /**
     * Public and non-final, so reassigning it changes the default size for later calls.
     */
    public static int DEFAULT_MAX_STACK_TRACE_LENGTH = 8 * 1024;

    public static String toString(Throwable e) {
        return toString(e, true);
    }

    public static String toString(Throwable e, final boolean stringIncludeCause) {
        return toString(e, stringIncludeCause, DEFAULT_MAX_STACK_TRACE_LENGTH);
    }

    @SneakyThrows
    public static String toString(Throwable e, final boolean stringIncludeCause, Integer bufferSize) {

        if (e == null)
            return "";

        if (bufferSize == null)
            bufferSize = DEFAULT_MAX_STACK_TRACE_LENGTH;

        StringWriter stringWriter = null;
        PrintWriter pw = null;
        try {

            stringWriter = new StringWriter(bufferSize);
            pw = new PrintWriter(stringWriter);

            final StringBuilder buffer = new StringBuilder(bufferSize);

            e.printStackTrace(pw);
            buffer.append(stringWriter.toString());

            if (stringIncludeCause) {

                Throwable cause = e.getCause();

                // Length is checked only before each cause, so output can exceed bufferSize; with
                // bufferSize 10 and a 500-char first trace, no cause is appended.
                while (cause != null && buffer.length() <= bufferSize) {
                    // Clears the writer so it holds only this cause's trace.
                    stringWriter.getBuffer().setLength(0);
                    cause.printStackTrace(pw);
                    buffer.append("\n");
                    buffer.append(stringWriter.toString());
                    cause = cause.getCause();
                }
            }

            return buffer.toString();
        } catch (Exception ex) {
            // Failures print to standard error and yield an empty string.
            ex.printStackTrace();
            return "";
        } finally {
            Closeables.safeClose(stringWriter);
            Closeables.safeClose(pw);
        }
    }
}
