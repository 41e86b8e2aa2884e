package com.lorvadex.utilities;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables
{
    private Closeables()
    {
    }

    /**
     * Closes the given object, if any; a failure to close is swallowed, as callers close in
     * finally blocks.
     */
    public static void safeClose(Closeable closeable)
    {
        // Lets a finally block close a resource whose opening failed and so was never assigned.
        if (closeable == null)
        {
            return;
        }

        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // Nothing more can be done with an object that fails to close.
        }
    }
}
