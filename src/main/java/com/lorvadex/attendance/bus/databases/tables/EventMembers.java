/*
 * Defines the event_members table at version 1, with the base _id followed by seven columns
 * linking members to events and routes. It declares five indexes and one table-level unique
 * constraint. Because the version is 1, no upgrade steps are derived.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

public final class EventMembers extends DatabaseTableBase {
    public static final String TABLE_NAME = "event_members";
    public static final int VERSION = 1;

    public EventMembers() {
        super(TABLE_NAME, VERSION);
    }

    @Override
    protected void initializeColumnDefinitions(List<DatabaseObject> columnDefinitions) {
        super.initializeColumnDefinitions(columnDefinitions);
        // id is not unique on its own; the same member id may appear once per member type, event
        // and effective university.
        columnDefinitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement(Columns.ID + " text not null", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.EVENT_ID, new VersionedSqlStatement(Columns.EVENT_ID + " text not null", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.ROUTE_ID, new VersionedSqlStatement(Columns.ROUTE_ID + " text not null", 1)));
        // Nocase collation also applies within the unique constraint below, so member types
        // differing only in ASCII case count as equal there.
        columnDefinitions.add(new DatabaseObject(Columns.MEMBER_TYPE, new VersionedSqlStatement(Columns.MEMBER_TYPE + " text not null collate nocase", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.IN_ROUTE, new VersionedSqlStatement(Columns.IN_ROUTE + " integer", 1)));
        // Both university number columns are nullable. In SQLite unique constraints NULLs are
        // distinct, so rows with a null effective_univnum never replace one another.
        columnDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement(Columns.EFFECTIVE_UNIVNUM + " text", 1)));
    }

    @Override
    protected void initializeIndexStatements(List<DatabaseObject> indexDefinitions) {
        super.initializeIndexStatements(indexDefinitions);

        String indexName = this.buildIndexName(1);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.ID), 1)));

        indexName = this.buildIndexName(2);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.EVENT_ID), 1)));

        indexName = this.buildIndexName(3);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.ROUTE_ID), 1)));

        indexName = this.buildIndexName(4);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.EFFECTIVE_UNIVNUM), 1)));

        indexName = this.buildIndexName(5);
        // A composite index on id then member_type.
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.ID,
                Columns.MEMBER_TYPE), 1)));
    }

    @Override
    protected void initializeTableConstraints(List<DatabaseObject> tableConstraints) {
        super.initializeTableConstraints(tableConstraints);
        // Renders as "unique (id, member_type, event_id, effective_univnum) on conflict replace",
        // appended after the columns. Inserting a row equal to an existing one on all four
        // replaces the old row.
        tableConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s, %s, %s) on conflict replace",
                Columns.ID,
                Columns.MEMBER_TYPE,
                Columns.EVENT_ID,
                Columns.EFFECTIVE_UNIVNUM), 1)));
    }

    /**
     * Column names shared by the definitions above and by code that queries this table.
     */
    public interface Columns extends IDatabaseTable.Columns {
        String EFFECTIVE_UNIVNUM = "effective_univnum";
        String EVENT_ID = "event_id";
        String ID = "id";
        String IN_ROUTE = "in_route";
        String MEMBER_TYPE = "member_type";
        String ROUTE_ID = "route_id";
        String UNIVNUM = "univnum";
    }
}
