/*
 * Cursor factory that wraps each new SQLiteCursor in the library's CursorWrapper, so queries run
 * with this factory return the wrapper type.
 */
package com.lorvadex.attendance.bus.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.lorvadex.device.database.CursorWrapper;

public class CursorWrapperFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        return new CursorWrapper(new SQLiteCursor(masterQuery, editTable, query));
    }
}
