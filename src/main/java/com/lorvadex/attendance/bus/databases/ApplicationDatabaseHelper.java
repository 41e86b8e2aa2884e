/*
 * Creates and migrates the app's SQLite database from static lists of tables, views and cleanup
 * statements. The schema version is the highest version reported by any table or view. onCreate
 * builds all tables and then all views. onUpgrade runs, in order, only the cleanup statements,
 * tables and views whose version is newer than the installed one. The static helpers name the
 * database file and look up registered tables and views by name.
 */
package com.lorvadex.attendance.bus.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvadex.attendance.bus.databases.tables.Downloads;
import com.lorvadex.attendance.bus.databases.tables.EventMembers;
import com.lorvadex.attendance.bus.databases.tables.Geolocations;
import com.lorvadex.attendance.bus.databases.tables.IDatabaseTable;
import com.lorvadex.attendance.bus.databases.tables.InOut;
import com.lorvadex.attendance.bus.databases.tables.MemberPhotos;
import com.lorvadex.attendance.bus.databases.tables.MemberTokens;
import com.lorvadex.attendance.bus.databases.tables.RouteEvents;
import com.lorvadex.attendance.bus.databases.tables.RouteStopMembers;
import com.lorvadex.attendance.bus.databases.tables.RouteStops;
import com.lorvadex.attendance.bus.databases.tables.Universities;
import com.lorvadex.attendance.bus.databases.tables.UniversityMembers;
import com.lorvadex.attendance.bus.databases.tables.UserFavorites;
import com.lorvadex.attendance.bus.databases.views.FavoriteRouteEvents;
import com.lorvadex.attendance.bus.databases.views.IDatabaseView;
import com.lorvadex.attendance.bus.databases.views.MemberAttendance;
import com.lorvadex.attendance.bus.databases.views.PendingUploads;
import com.lorvadex.attendance.bus.databases.views.RouteEventAttendanceSummary;
import com.lorvadex.attendance.bus.databases.views.UniversityAndEventMembers;
import com.lorvadex.utilities.Strings;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationDatabaseHelper extends SQLiteOpenHelper implements Closeable {

    public static final String DATABASE_PREFIX = "Bus";
    public final static String TAG = "ApplicationDatabaseHelper";

    /**
     * Run only by onUpgrade, never by onCreate, and each one only when its version exceeds the
     * installed version.
     */
    private final static List<VersionedSqlStatement> _cleanupStatements = new ArrayList<>();
    private final static List<IDatabaseTable> _tables = new ArrayList<>();
    private final static List<IDatabaseView> _views = new ArrayList<>();

    static {
        //make sure to comment out any cleanup statements after your next upgrade release ...
        _cleanupStatements.add(new VersionedSqlStatement("drop view if exists route_event_member_attendance", 3));
        _cleanupStatements.add(new VersionedSqlStatement("drop view if exists route_stop_member_attendance", 3));

        _tables.add(new Downloads());
        _tables.add(new EventMembers());
        _tables.add(new Geolocations());
        _tables.add(new InOut());
        _tables.add(new MemberPhotos());
        _tables.add(new MemberTokens());
        _tables.add(new RouteEvents());
        _tables.add(new RouteStopMembers());
        _tables.add(new RouteStops());
        _tables.add(new Universities());
        _tables.add(new UniversityMembers());
        _tables.add(new UserFavorites());
        _views.add(new FavoriteRouteEvents());
        _views.add(new MemberAttendance());
        _views.add(new PendingUploads());
        _views.add(new RouteEventAttendanceSummary());
        _views.add(new UniversityAndEventMembers());
    }

    public ApplicationDatabaseHelper(final Context context, final String databaseName, final String databaseSuffix) {
        // getMaxVersion reads the static lists, which the static block has already filled. If the
        // highest table version is 5 and the highest view version is 7, the database opens at
        // version 7. Corruption is handled by CustomDatabaseErrorHandler.
        super(context, ApplicationDatabaseHelper.getDatabaseName(databaseName, databaseSuffix), null, getMaxVersion(), new com.lorvadex.attendance.bus.databases.CustomDatabaseErrorHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IDatabaseTable table : _tables) {
            table.createTable(db);
        }

        for (IDatabaseView view : _views) {
            view.createView(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (VersionedSqlStatement statement : _cleanupStatements) {
            // Example: upgrading from version 2 runs both cleanup statements (version 3). Tables
            // and views still at version 2 are skipped, and each object that runs receives the old
            // and new versions so it can pick its own steps.
            if (statement.getDatabaseVersion() > oldVersion) {
                db.execSQL(statement.getStatement());
            }
        }

        for (IDatabaseTable table : _tables) {
            if (table.getTableVersion() > oldVersion) {
                table.upgradeTable(db, oldVersion, newVersion);
            }
        }

        for (IDatabaseView view : _views) {
            if (view.getViewVersion() > oldVersion) {
                view.upgradeView(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * Removes every "prod" substring from the trimmed database name, so "prod" contributes nothing
     * and "preprod" becomes "pre". The trimmed suffix is then appended, so "preprod" with suffix
     * "2" gives Bus_pre2.db.
     */
    public static String getDatabaseName(String databaseName, String databaseSuffix) {
        // be a bit paranoid about how we decide what database environment we are pointing to and its name
        String suffix = Strings.safeTrim(databaseName).replace("prod", "");
        suffix = Strings.valueOrEmpty(suffix) + Strings.valueOrEmpty(Strings.safeTrim(databaseSuffix));

        return DATABASE_PREFIX + "_" + suffix + ".db";
    }

    /**
     * Returns 0 when no tables or views are registered.
     */
    private static int getMaxVersion() {
        int maxVersion = 0;

        for (int i = 0; i < _tables.size(); ++i) {
            int version = _tables.get(i).getTableVersion();
            if (version > maxVersion) {
                maxVersion = version;
            }
        }

        for (int i = 0; i < _views.size(); ++i) {
            int version = _views.get(i).getViewVersion();
            if (version > maxVersion) {
                maxVersion = version;
            }
        }

        return maxVersion;
    }

    /**
     * Matches names case-insensitively, returns the first registered match, or null when none
     * matches.
     */
    public static IDatabaseTable getTable(String tableName) {
        for (IDatabaseTable table : _tables) {
            if (table.getTableName().equalsIgnoreCase(tableName)) {
                return table;
            }
        }

        return null;
    }

    public static List<IDatabaseTable> getTables() {
        // Callers get a read-only view of the shared static list.
        return Collections.unmodifiableList(_tables);
    }

    public static IDatabaseView getView(String viewName) {
        for (IDatabaseView view : _views) {
            if (view.getViewName().equalsIgnoreCase(viewName)) {
                return view;
            }
        }

        return null;
    }

    public static List<IDatabaseView> getViews() {
        return Collections.unmodifiableList(_views);
    }
}
