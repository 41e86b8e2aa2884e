/*
 * Keeps a SQLite view's name, version, select text and optional column list, and issues the
 * statements that create and rebuild it. The constructor takes the select text from the subclass
 * and then lets it fill the column list, so both are fixed once the object is built. createView
 * joins them into one create statement, and upgradeView drops the view before calling createView.
 */
package com.lorvadex.attendance.bus.databases.views;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract
class DatabaseViewBase implements IDatabaseView {

    //region Member Variables
    protected final List<String>            ColumnDefinitions;
    protected final String                  SelectStatement;
    protected final int                     ViewVersion;
    protected final String                  ViewName;
    //endregion

    //region Constructor
    public
    DatabaseViewBase(final String viewName, final int viewVersion) {
        this.ColumnDefinitions = new ArrayList<String>();
        this.ViewName = viewName;
        this.ViewVersion = viewVersion;
        // This call runs inside the base constructor, before subclass field initializers, so an
        // override may use only locals and static members.
        this.SelectStatement = getSelectStatement();

        this.initializeColumnDefinitions(this.ColumnDefinitions);
    }
    //endregion

    //region Protected Methods
    protected
    void initializeColumnDefinitions(final List<String> columnDefinitions) {
    }
    //endregion

    //region Interface Methods
    @Override
    public
    void createView(final SQLiteDatabase database) {
        final StringBuilder     sb = new StringBuilder();
        boolean                 firstTime;

        sb.append("create view if not exists ");
        sb.append(this.ViewName);

        // An empty list leaves out the parenthesised names. Null entries are skipped without an
        // extra comma, so a, null, b gives (a, b).
        if(this.ColumnDefinitions.size() > 0) {
            sb.append(" (");

            firstTime = true;
            for(final String columnDefinition : this.ColumnDefinitions) {
                if(columnDefinition == null) {
                    continue;
                }

                if(!firstTime) {
                    sb.append(", ");
                } else {
                    firstTime = false;
                }

                sb.append(columnDefinition);
            }

            sb.append(")");
        }

        sb.append(" as ");
        sb.append(this.SelectStatement);

        database.execSQL(sb.toString());

        sb.setLength(0);
    }

    @Override
    public
    List<String> getColumnDefinitions() {
        return Collections.unmodifiableList(this.ColumnDefinitions);
    }

    @Override
    public
    String getViewName() {
        return this.ViewName;
    }

    @Override
    public
    int getViewVersion() {
        return this.ViewVersion;
    }

    @Override
    public
    void upgradeView(final SQLiteDatabase database, final int oldVersion, final int currentVersion) {
        // Dropping first is needed because createView uses if not exists and would otherwise keep
        // the old definition; the version arguments are not read.
        database.execSQL("drop view if exists " + this.ViewName);

        this.createView(database);
    }
    //endregion
}
