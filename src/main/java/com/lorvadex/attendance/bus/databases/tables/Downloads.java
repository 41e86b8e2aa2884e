/*
 * Defines the downloads table at version 1, with the base _id followed by thirteen text and
 * integer columns describing each download. It also declares seven single- or two-column indexes.
 * Because the version is 1, the base derives no upgrade steps; the Columns names are the same
 * constants used to build every definition here.
 */
package com.lorvadex.attendance.bus.databases.tables;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.List;

public final class Downloads extends DatabaseTableBase {
    public static final String TABLE_NAME = "downloads";
    /**
     * Raising this, and tagging new column or index definitions with the new version, is what
     * makes the base generate alter-table and index upgrade steps.
     */
    public static final int VERSION = 1;

    public Downloads() {
        super(TABLE_NAME, VERSION);
    }

    @Override
    protected void initializeColumnDefinitions(List<DatabaseObject> columnDefinitions) {
        super.initializeColumnDefinitions(columnDefinitions);
        // Inserting a row whose id already exists replaces the old row instead of failing, so
        // re-recording a download under the same id overwrites it.
        columnDefinitions.add(new DatabaseObject(Columns.ID, new VersionedSqlStatement(Columns.ID + " text not null unique on conflict replace", 1)));
        // Collate nocase makes comparisons on this column ignore ASCII case; only category,
        // user_id, entity_type, status and file_extension use it, while univnum, entity_id and
        // batch_id compare exactly.
        columnDefinitions.add(new DatabaseObject(Columns.CATEGORY, new VersionedSqlStatement(Columns.CATEGORY + " text collate nocase", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.USER_ID, new VersionedSqlStatement(Columns.USER_ID + " text collate nocase", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.UNIVNUM, new VersionedSqlStatement(Columns.UNIVNUM + " text", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.ENTITY_ID, new VersionedSqlStatement(Columns.ENTITY_ID + " text", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.ENTITY_TYPE, new VersionedSqlStatement(Columns.ENTITY_TYPE + " text collate nocase", 1)));
        // Start and finish times are stored as integer milliseconds.
        columnDefinitions.add(new DatabaseObject(Columns.DATE_STARTED_MILLIS, new VersionedSqlStatement(Columns.DATE_STARTED_MILLIS + " integer", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.DATE_FINISHED_MILLIS, new VersionedSqlStatement(Columns.DATE_FINISHED_MILLIS + " integer", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.STATUS, new VersionedSqlStatement(Columns.STATUS + " text collate nocase", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.TOTAL_SIZE_IN_BYTES, new VersionedSqlStatement(Columns.TOTAL_SIZE_IN_BYTES + " integer", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.BYTES_DOWNLOADED, new VersionedSqlStatement(Columns.BYTES_DOWNLOADED + " integer", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.FILE_EXTENSION, new VersionedSqlStatement(Columns.FILE_EXTENSION + " text collate nocase", 1)));
        columnDefinitions.add(new DatabaseObject(Columns.BATCH_ID, new VersionedSqlStatement(Columns.BATCH_ID + " text", 1)));
    }

    @Override
    protected void initializeIndexStatements(List<DatabaseObject> indexDefinitions) {
        super.initializeIndexStatements(indexDefinitions);

        // Yields "create index if not exists I_downloads_1 on downloads (id)", registered at
        // version 1.
        String indexName = this.buildIndexName(1);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.ID), 1)));

        indexName = this.buildIndexName(2);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.CATEGORY), 1)));

        indexName = this.buildIndexName(3);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.USER_ID), 1)));

        indexName = this.buildIndexName(4);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.UNIVNUM), 1)));

        indexName = this.buildIndexName(5);
        // A composite index with entity_id first, then entity_type.
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.ENTITY_ID,
                Columns.ENTITY_TYPE), 1)));

        indexName = this.buildIndexName(6);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.STATUS), 1)));

        indexName = this.buildIndexName(7);
        indexDefinitions.add(new DatabaseObject(indexName, new VersionedSqlStatement(this.buildCreateIndexStatement(indexName,
                false,
                Columns.BATCH_ID), 1)));
    }

    /**
     * Column names shared by the definitions above and by code that queries this table.
     */
    public interface Columns extends IDatabaseTable.Columns {
        String BATCH_ID = "batch_id";
        String BYTES_DOWNLOADED = "bytes_downloaded";
        String CATEGORY = "category";
        String DATE_FINISHED_MILLIS = "date_finished_millis";
        String DATE_STARTED_MILLIS = "date_started_millis";
        String ENTITY_ID = "entity_id";
        String ENTITY_TYPE = "entity_type";
        String FILE_EXTENSION = "file_extension";
        String ID = "id";
        String STATUS = "status";
        String TOTAL_SIZE_IN_BYTES = "total_size_in_bytes";
        String UNIVNUM = "univnum";
        String USER_ID = "user_id";
    }
}
