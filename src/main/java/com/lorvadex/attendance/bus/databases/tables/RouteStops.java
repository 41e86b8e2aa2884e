/*
 * Describes the SQLite route stops table: one row per stop id and effective univnum, with its
 * route, day, display time, order index, address, minutes value and coordinates. As in the other
 * layouts, each override appends to the list it is given after the base class has added its own
 * entries, and the Columns constants supply every name used.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * Route stops table layout
 */
public class RouteStops extends DatabaseTableBase {
    public final static String TABLE_NAME = "route_stops";
    /**
     * VERSION is passed to the base constructor and also used as the tag on every definition
     * below, so raising it changes the tag on all of them at once, unlike tables that tag each
     * entry with a literal number.
     */
    public final static int VERSION = 1;

    public interface Columns extends IDatabaseTable.Columns {
        String ID = "id";
        String ROUTE_ID = "route_id";
        String ALTERNATE_ID = "alternate_id";
        String DESCRIPTION = "description";
        String DAY = "day";
        String DISPLAY_TIME = "display_time";
        String STOP_INDEX = "stop_index";
        String FORMATTED_ADDRESS = "formatted_address";
        String TIME_IN_MINUTES = "time_in_minutes";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String UNIVNUM = "univnum";
        String EFFECTIVE_UNIVNUM = "effective_univnum";
    }

    /**
     * Initializes a new instance of the {@link RouteStops} class.
     */
    public RouteStops() {
        super(TABLE_NAME, VERSION);
    }

    /**
     * Only id, route_id and day are not null, and day is collate nocase, so day values compare
     * without regard to ASCII case. latitude and longitude are real columns, and stop_index and
     * time_in_minutes are integers.
     */
    @Override
    protected void initializeColumnDefinitions(final List<DatabaseObject> allDefinitions) {
        super.initializeColumnDefinitions(allDefinitions);

        allDefinitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement(Columns.ID + " text not null", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.ROUTE_ID, new VersionedSqlStatement(Columns.ROUTE_ID + " text not null", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.ALTERNATE_ID, new VersionedSqlStatement(Columns.ALTERNATE_ID + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.DESCRIPTION, new VersionedSqlStatement(Columns.DESCRIPTION + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.DAY, new VersionedSqlStatement(Columns.DAY + " text not null collate nocase", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.DISPLAY_TIME, new VersionedSqlStatement(Columns.DISPLAY_TIME + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.STOP_INDEX, new VersionedSqlStatement(Columns.STOP_INDEX + " integer", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.FORMATTED_ADDRESS, new VersionedSqlStatement(Columns.FORMATTED_ADDRESS + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.TIME_IN_MINUTES, new VersionedSqlStatement(Columns.TIME_IN_MINUTES + " integer", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.LATITUDE, new VersionedSqlStatement(Columns.LATITUDE + " real", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.LONGITUDE, new VersionedSqlStatement(Columns.LONGITUDE + " real", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement(Columns.EFFECTIVE_UNIVNUM + " text", VERSION)));
    }

    @Override
    protected void initializeIndexStatements(final List<DatabaseObject> allStatements) {
        super.initializeIndexStatements(allStatements);
        String indexName;
        // indexName is set while the first argument is evaluated and reused in the second, which
        // keeps each object's name and its create-index statement in step.
        allStatements.add(new DatabaseObject(indexName = buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.ID), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.ROUTE_ID), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.EFFECTIVE_UNIVNUM), VERSION)));
    }

    @Override
    protected void initializeTableConstraints(final List<DatabaseObject> allConstraints) {
        super.initializeTableConstraints(allConstraints);
        // A row with the same id and effective_univnum as a stored one replaces it, so one stop id
        // can appear once per effective univnum: id S1 under univnum A and under B gives two rows.
        // Rows whose effective_univnum is null never conflict, because SQLite treats nulls as
        // distinct in unique constraints.
        allConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace",
                Columns.ID, Columns.EFFECTIVE_UNIVNUM), VERSION)));
    }
}
