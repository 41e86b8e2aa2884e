/*
 * Error handler passed to ApplicationDatabaseHelper that leaves corruption handling to Android's
 * DefaultDatabaseErrorHandler, which deletes the corrupt database files.
 */
package com.lorvadex.attendance.bus.databases;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class CustomDatabaseErrorHandler implements DatabaseErrorHandler {
    private static final DatabaseErrorHandler _defaultErrorHandler = new DefaultDatabaseErrorHandler();

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        _defaultErrorHandler.onCorruption(dbObj);
    }
}
