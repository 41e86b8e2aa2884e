/*
 * Describes the SQLite table that links a route, a stop, a member and a day: its name and version,
 * eight columns, five indexes and one uniqueness rule. Each hook override receives a list, calls
 * the base class first and then appends this table's entries, so the base's entries come before
 * these. The Columns constants give the single spelling of each column name, which the column,
 * index and constraint definitions below share.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * Route stop members table layout
 */
public class RouteStopMembers extends DatabaseTableBase {

    public final static String TABLE_NAME = "route_stop_members";
    public final static int VERSION = 1;

    public interface Columns extends IDatabaseTable.Columns {
        String ROUTE_ID = "route_id";
        String STOP_ID = "stop_id";
        String MEMBER_ID = "member_id";
        String MEMBER_TYPE = "member_type";
        String STOP_DAY = "stop_day";
        String IS_VALID_STOP = "is_valid_stop";
        String UNIVNUM = "univnum";
        String EFFECTIVE_UNIVNUM = "effective_univnum";
    }

    /**
     * Initializes a new instance of the {@link RouteStopMembers} class.
     */
    public RouteStopMembers() {
        super(TABLE_NAME, VERSION);
    }

    /**
     * Only the first five columns are not null. member_type and stop_day are collate nocase, so
     * comparisons on them, and the unique check below, treat "MON" and "mon" as equal.
     */
    @Override
    protected void initializeColumnDefinitions(final List<DatabaseObject> allDefinitions) {
        super.initializeColumnDefinitions(allDefinitions);

        allDefinitions.add(new DatabaseObject(Columns.ROUTE_ID, new VersionedSqlStatement(Columns.ROUTE_ID + " text not null", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.STOP_ID, new VersionedSqlStatement(Columns.STOP_ID + " text not null", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.MEMBER_ID, new VersionedSqlStatement(Columns.MEMBER_ID + " text not null", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.MEMBER_TYPE, new VersionedSqlStatement(Columns.MEMBER_TYPE + " text not null collate nocase", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.STOP_DAY, new VersionedSqlStatement(Columns.STOP_DAY + " text not null collate nocase", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.IS_VALID_STOP, new VersionedSqlStatement(Columns.IS_VALID_STOP + " integer", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement(Columns.EFFECTIVE_UNIVNUM + " text", VERSION)));
    }

    @Override
    protected void initializeIndexStatements(final List<DatabaseObject> allStatements) {
        super.initializeIndexStatements(allStatements);

        String indexName;
        // indexName is assigned while the first constructor argument is evaluated, before the
        // second, so the DatabaseObject and its create-index statement carry the same name. Each
        // index here gets its own number, from 1 to 5.
        allStatements.add(new DatabaseObject(indexName = buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.MEMBER_ID), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.ROUTE_ID), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.STOP_ID), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.EFFECTIVE_UNIVNUM), VERSION)));
        // The composite index is on member_id, then member_type, so it can serve lookups that
        // filter on member_id alone or on both.
        allStatements.add(new DatabaseObject(indexName = buildIndexName(5), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.MEMBER_ID, Columns.MEMBER_TYPE), VERSION)));
    }

    @Override
    protected void initializeTableConstraints(final List<DatabaseObject> allConstraints) {
        super.initializeTableConstraints(allConstraints);
        // Under SQLite's on conflict replace, an insert matching an existing row on all five
        // columns deletes that row and stores the new one: route R, stop S, member M, day "mon"
        // and univnum U inserted twice leaves one row. effective_univnum is nullable, and SQLite
        // treats nulls as distinct here, so rows with a null there never replace each other.
        allConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s, %s, %s, %s) on conflict replace",
                Columns.ROUTE_ID, Columns.STOP_ID, Columns.MEMBER_ID, Columns.STOP_DAY, Columns.EFFECTIVE_UNIVNUM), VERSION)));
    }
}
