package com.lorvadex.device.database;

import android.database.MatrixCursor;

/**
 * An empty cursor with a single column, for views that need a cursor before any data is loaded.
 */
public class MockCursor extends MatrixCursor {

    public MockCursor() {
        // Cursor adapters require a column named "_id", even when the cursor has no rows.
        super(new String[] { "_id" });
    }
}
