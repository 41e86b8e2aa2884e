package com.lorvadex.utilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes Base64 text, handing the work on to the platform codec.
 */
public final class Base64
{
    private Base64()
    {
    }

    /**
     * Text that is not valid Base64 gives an IOException.
     */
    public static byte[] decode(String data) throws IOException
    {
        try
        {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            // Wrapping puts invalid input among the I/O failures that callers already handle.
            throw new IOException(e);
        }
    }

    /**
     * Writes the decoded bytes to the file, replacing any content it had.
     */
    public static void decodeToFile(String data, String filePath) throws IOException
    {
        // Decoding before the file is opened leaves an existing file untouched when the input is
        // invalid.
        byte[] bytes = decode(data);
        OutputStream output = null;

        try
        {
            output = new FileOutputStream(filePath);
            output.write(bytes);
        }
        finally
        {
            // output is still null if the file could not be opened, and safeClose accepts that.
            Closeables.safeClose(output);
        }
    }
}
