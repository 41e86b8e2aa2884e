/*
 * Describes the SQLite university members table: one row per member id and effective univnum,
 * holding name parts, member type and code, photo id, status and a suspended flag. The overrides
 * append to lists that the base class fills first. Unlike layouts that tag entries with VERSION,
 * each entry here carries a literal version number.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * University members table layout
 */
public final class UniversityMembers extends DatabaseTableBase {

    public final static String TABLE_NAME = "university_members";
    /**
     * The tags below are literals, so raising VERSION alone changes none of them.
     */
    public final static int VERSION = 2;

    public interface Columns extends IDatabaseTable.Columns {
        String ID = "id";
        String PERSONAL_ID = "personal_id";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String MIDDLE_NAME = "middle_name";
        String PREFIX = "prefix";
        String SUFFIX = "suffix";
        String MEMBER_TYPE = "member_type";
        String MEMBER_TYPE_CODE = "member_type_code";
        String ACTIVE_PHOTO_ID = "active_photo_id";
        String STATUS = "status";
        String SUSPENDED = "suspended";
        String UNIVNUM = "univnum";
        String EFFECTIVE_UNIVNUM = "effective_univnum";
    }

    public UniversityMembers() {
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

        // first_name, last_name, member_type, member_type_code and status are collate nocase, so
        // matches on them ignore ASCII case. middle_name, prefix and suffix compare exactly.
        allDefinitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement(Columns.ID + " text not null", 1)));
        allDefinitions.add(new DatabaseObject(Columns.PERSONAL_ID, new VersionedSqlStatement(Columns.PERSONAL_ID + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.FIRST_NAME, new VersionedSqlStatement(Columns.FIRST_NAME + " text collate nocase", 1)));
        allDefinitions.add(new DatabaseObject(Columns.LAST_NAME, new VersionedSqlStatement(Columns.LAST_NAME + " text collate nocase", 1)));
        allDefinitions.add(new DatabaseObject(Columns.MIDDLE_NAME, new VersionedSqlStatement(Columns.MIDDLE_NAME + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.PREFIX, new VersionedSqlStatement(Columns.PREFIX + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.SUFFIX, new VersionedSqlStatement(Columns.SUFFIX + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.MEMBER_TYPE, new VersionedSqlStatement(Columns.MEMBER_TYPE + " text not null collate nocase", 1)));
        allDefinitions.add(new DatabaseObject(Columns.MEMBER_TYPE_CODE, new VersionedSqlStatement(Columns.MEMBER_TYPE_CODE + " text collate nocase", 1)));
        allDefinitions.add(new DatabaseObject(Columns.ACTIVE_PHOTO_ID, new VersionedSqlStatement(Columns.ACTIVE_PHOTO_ID + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.STATUS, new VersionedSqlStatement(Columns.STATUS + " text collate nocase", 1)));
        // suspended is the only entry tagged 2, which equals VERSION. Every other column, index
        // and the constraint is tagged 1.
        allDefinitions.add(new DatabaseObject(Columns.SUSPENDED, new VersionedSqlStatement(Columns.SUSPENDED + " integer", 2)));
        allDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text", 1)));
        allDefinitions.add(new DatabaseObject(Columns.EFFECTIVE_UNIVNUM, new VersionedSqlStatement(Columns.EFFECTIVE_UNIVNUM + " text", 1)));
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
        // Indexes 1 to 5 cover personal_id, first_name, last_name, univnum and effective_univnum.
        // id gets no index of its own here, but lookups by id can use the index SQLite builds for
        // the unique constraint, which id leads.
        allStatements.add(new DatabaseObject(indexName = buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.PERSONAL_ID), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.FIRST_NAME), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.LAST_NAME), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.UNIVNUM), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(5), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.EFFECTIVE_UNIVNUM), 1)));
    }

    /**
     * Initialize table constraints statements.
     *
     * @param allConstraints All table constraint definitions.
     */
    @Override
    protected void initializeTableConstraints(final List<DatabaseObject> allConstraints) {
        super.initializeTableConstraints(allConstraints);
        // A row whose id and effective_univnum are already stored overwrites the old row, so
        // member M saved twice under univnum U leaves one row with the newer fields. Null
        // effective_univnum values never collide.
        allConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s) on conflict replace",
                Columns.ID, Columns.EFFECTIVE_UNIVNUM), 1)));
    }


}
