/*
 * Describes the SQLite universities table, which holds a name, univnum, user id and an integer
 * downloaded value, with one row per univnum and user id pair. The overrides append the columns,
 * three single-column indexes and the uniqueness rule after whatever the base class adds.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * Universities table layout
 */
public final class Universities extends DatabaseTableBase {

    public final static String TABLE_NAME = "universities";
    public final static int VERSION = 1;

    public interface Columns extends IDatabaseTable.Columns {
        String NAME = "name";
        String UNIVNUM = "univnum";
        String USER_ID = "user_id";
        String DOWNLOADED = "downloaded";
    }

    public Universities() {
        super(TABLE_NAME, VERSION);
    }

    /**
     * Initialize the list of column definitions for the table
     *
     * @param allDefinitions All definitions.
     */
    @Override
    protected void initializeColumnDefinitions(final List<DatabaseObject> allDefinitions) {
        super.initializeColumnDefinitions(allDefinitions);

        allDefinitions.add(new DatabaseObject(Columns.NAME, new VersionedSqlStatement(Columns.NAME + " text collate nocase", VERSION)));
        // univnum and user_id are not null, so both values of the unique pair below are always
        // present, and null's distinct-value rule never lets duplicates through.
        allDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text not null", VERSION)));
        // user_id is collate nocase, so "Ab" and "ab" match as the same user in comparisons, in
        // its index and in the unique check.
        allDefinitions.add(new DatabaseObject(Columns.USER_ID, new VersionedSqlStatement(Columns.USER_ID + " text not null collate nocase", VERSION)));
        allDefinitions.add(new DatabaseObject(Columns.DOWNLOADED, new VersionedSqlStatement(Columns.DOWNLOADED + " integer", VERSION)));
    }

    /**
     * Initialize the list of index statements
     *
     * @param allStatements All statements.
     */
    @Override
    protected void initializeIndexStatements(final List<DatabaseObject> allStatements) {
        super.initializeIndexStatements(allStatements);

        String indexName;
        allStatements.add(new DatabaseObject(indexName = buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.NAME), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.UNIVNUM), VERSION)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.USER_ID), VERSION)));
    }

    /**
     * Initialize the list of table constraints statements
     *
     * @param allConstraints All constraints.
     */
    @Override
    protected void initializeTableConstraints(final List<DatabaseObject> allConstraints) {
        super.initializeTableConstraints(allConstraints);
        // With on conflict replace, storing a university again for the same univnum and user id
        // removes the earlier row first, so name and downloaded take the newest values.
        allConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace",
                Columns.UNIVNUM, Columns.USER_ID), VERSION)));
    }
}
