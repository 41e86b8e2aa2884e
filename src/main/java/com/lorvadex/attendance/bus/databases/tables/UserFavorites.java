/*
 * Describes the SQLite user favorites table, in which each row pairs an entity id and type with a
 * univnum and a user id. The four not-null columns together form the unique key, and each column
 * has its own index. The overrides append after the base class's entries.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

/**
 * User favorites table layout
 */
public final class UserFavorites extends DatabaseTableBase {
    public final static String TABLE_NAME = "user_favorites";
    /**
     * VERSION is 5, yet every entry below is tagged with the literal 1, so the tags don't change
     * when VERSION does.
     */
    public final static int VERSION = 5;

    public interface Columns extends IDatabaseTable.Columns {
        String ENTITY_ID = "entity_id";
        String ENTITY_TYPE = "entity_type";
        String UNIVNUM = "univnum";
        String USER_ID = "user_id";
    }

    /**
     * Initializes a new instance of the {@link UserFavorites} class.
     */
    public UserFavorites() {
        super(TABLE_NAME, VERSION);
    }

    /**
     * Initializes the column definitions.
     *
     * @param allDefinitions All definitions.
     */
    @Override
    protected void initializeColumnDefinitions(final List<DatabaseObject> allDefinitions) {
        super.initializeColumnDefinitions(allDefinitions);

        allDefinitions.add(new DatabaseObject(Columns.ENTITY_ID, new VersionedSqlStatement(Columns.ENTITY_ID + " text not null", 1)));
        allDefinitions.add(new DatabaseObject(Columns.ENTITY_TYPE, new VersionedSqlStatement(Columns.ENTITY_TYPE + " text not null", 1)));
        allDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text not null", 1)));
        // user_id is collate nocase, so "Ab" and "ab" count as one user, including in the unique
        // key.
        allDefinitions.add(new DatabaseObject(Columns.USER_ID, new VersionedSqlStatement(Columns.USER_ID + " text not null collate nocase", 1)));
    }

    /**
     * Initializes index statements.
     *
     * @param allStatements All statement definitions.
     */
    @Override
    protected void initializeIndexStatements(final List<DatabaseObject> allStatements) {
        super.initializeIndexStatements(allStatements);

        String indexName;
        allStatements.add(new DatabaseObject(indexName = buildIndexName(1), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.ENTITY_ID), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(2), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.ENTITY_TYPE), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(3), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.UNIVNUM), 1)));
        allStatements.add(new DatabaseObject(indexName = buildIndexName(4), new VersionedSqlStatement(buildCreateIndexStatement(indexName, false, Columns.USER_ID), 1)));
    }

    @Override
    protected void initializeTableConstraints(final List<DatabaseObject> allConstraints) {
        super.initializeTableConstraints(allConstraints);
        // All four columns form the key and none may be null, so saving the same entity for the
        // same user and univnum again replaces the row instead of adding a second one.
        allConstraints.add(new DatabaseObject("", new VersionedSqlStatement(String.format("unique (%s, %s, %s, %s) on conflict replace",
                Columns.ENTITY_ID, Columns.ENTITY_TYPE, Columns.UNIVNUM, Columns.USER_ID), 1)));
    }

    /**
     * Delegates entirely to the base class, so any upgrade statements for this table come only
     * from there.
     */
    @Override
    protected void initializeUpgradeStatements(final List<VersionedSqlStatement> allStatements) {
        super.initializeUpgradeStatements(allStatements);
    }
}
