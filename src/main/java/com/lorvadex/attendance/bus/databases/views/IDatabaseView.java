/*
 * Contract for a SQLite view object: its name, version, select text and optional column list, plus
 * operations to create the view and to rebuild it given old and current versions.
 */
package com.lorvadex.attendance.bus.databases.views;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

public
interface IDatabaseView {
    //region Fields
    interface Columns extends BaseColumns {
    }
    //endregion

    //region Methods
    void createView(SQLiteDatabase database);

    List<String> getColumnDefinitions();

    String getViewName();

    String getSelectStatement();

    int getViewVersion();

    void upgradeView(SQLiteDatabase database, int oldVersion, int currentVersion);
    //endregion
}
