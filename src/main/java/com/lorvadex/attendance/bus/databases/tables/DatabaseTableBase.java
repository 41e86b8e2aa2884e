/*
 * Shared base for SQLite table definitions. Subclasses fill lists of column, index and constraint
 * definitions through hooks that the constructor calls. From those lists the base builds the
 * create table statement and derives the per-version upgrade steps. The constructor sets the name
 * and version before calling the hooks, and it calls the upgrade hook last because that hook reads
 * the column and index lists. Upgrading first creates the table if it is missing, then runs the
 * derived statements version by version.
 */
package com.lorvadex.attendance.bus.databases.tables;

import android.database.sqlite.SQLiteDatabase;

import com.lorvadex.attendance.bus.databases.DatabaseObject;
import com.lorvadex.attendance.bus.databases.VersionedSqlStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DatabaseTableBase implements IDatabaseTable {
    /**
     * Column order here is the column order in the create statement, with the base's _id always
     * first.
     */
    protected final List<DatabaseObject> ColumnDefinitions = new ArrayList<>();
    /**
     * Each index statement carries the database version at which it should be run during upgrades.
     */
    protected final List<DatabaseObject> IndexDefinitions = new ArrayList<>();
    /**
     * Table-level constraints are appended after all columns in the create statement.
     */
    protected final List<DatabaseObject> TableConstraints = new ArrayList<>();
    /**
     * Derived at construction from the column and index lists, never filled directly by subclasses
     * in the shown tables.
     */
    protected final List<VersionedSqlStatement> UpgradeStatements = new ArrayList<>();
    protected final String TableName;
    protected final int TableVersion;

    public DatabaseTableBase(final String tableName, final int version) {
        // Must be assigned before the hooks run, since subclass hooks call buildIndexName and
        // buildCreateIndexStatement, which read TableName.
        this.TableName = tableName;
        this.TableVersion = version;

        this.initializeColumnDefinitions(this.ColumnDefinitions);
        this.initializeIndexStatements(this.IndexDefinitions);
        this.initializeTableConstraints(this.TableConstraints);
        // Runs after the other hooks because it turns already collected column and index
        // definitions into upgrade steps.
        this.initializeUpgradeStatements(this.UpgradeStatements);
    }

    /**
     * Joins the columns in the order given. For example, index name I_downloads_5 with columns
     * entity_id and entity_type yields "create index if not exists I_downloads_5 on downloads
     * (entity_id, entity_type)".
     */
    protected String buildCreateIndexStatement(final String indexName,
                                               final boolean unique,
                                               final String... columns) {

        StringBuilder sb = new StringBuilder();
        sb.append("create ");
        sb.append(unique ? "unique " : "");
        sb.append("index if not exists ");
        sb.append(indexName);
        sb.append(" on ");
        sb.append(this.TableName);
        sb.append(" (");

        boolean first = false;

        for (String currentColumn : columns) {
            // Parsed as !first ? ((first = true) ? "" : "") : ", ", so the first column gets no
            // separator and sets the flag, and every later column is preceded by ", ".
            sb.append(!first ? (first = true) ?  "" : "" : ", ");
            sb.append(currentColumn);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Numbers indexes per table, for example key 3 on downloads gives I_downloads_3, so index keys
     * must not repeat within one table.
     */
    protected String buildIndexName(final int indexKey) {
        return "I_" + this.TableName + "_" + String.valueOf(indexKey);
    }

    @Override
    public void createTable(final SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(this.TableName);
        sb.append(" (");

        boolean first = false;

        // Null entries are skipped, and the first non-null column is written without a leading
        // comma.
        for (DatabaseObject currentColumn : this.ColumnDefinitions) {
            if (currentColumn != null) {
                sb.append(!first ? (first = true) ? "" : "" : ", ")
                        .append(currentColumn.getDefinition().getStatement());
            }
        }

        for (DatabaseObject currentConstraint : this.TableConstraints) {
            if (currentConstraint != null) {
                // Each constraint is unconditionally prefixed with ", ", which depends on at least
                // one column before it; the base _id column provides that when subclasses call
                // super first.
                sb.append(", ").append(currentConstraint.getDefinition().getStatement());
            }
        }

        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
    }

    @Override
    public List<DatabaseObject> getColumnsDefinitions() {
        // Returns read-only views, so callers cannot alter the definitions, though the views
        // reflect the backing list.
        return Collections.unmodifiableList(this.ColumnDefinitions);
    }

    @Override
    public List<DatabaseObject> getIndexDefinitions() {
        return Collections.unmodifiableList(this.IndexDefinitions);
    }

    @Override
    public String getTableName() {
        return this.TableName;
    }

    @Override
    public int getTableVersion() {
        return this.TableVersion;
    }

    protected void initializeColumnDefinitions(List<DatabaseObject> columnDefinitions) {
        // Every table gets an autoincrement _id at version 1; subclass overrides call super first
        // so _id stays the first column.
        columnDefinitions.add(new DatabaseObject("_id", new VersionedSqlStatement("_id integer primary key autoincrement not null", 1)));
    }

    protected void initializeIndexStatements(List<DatabaseObject> indexDefinitions) {

    }

    protected void initializeTableConstraints(List<DatabaseObject> tableConstraints) {

    }

    /**
     * Turns each column introduced at a version above 1 into "alter table <name> add column
     * <definition>", tagged with that version. It also adds index statements of that version as
     * they are. For versions 2 through 3, for instance, all version-2 steps are listed before
     * version-3 steps.
     */
    protected void initializeUpgradeStatements(final List<VersionedSqlStatement> upgradeStatements) {
        StringBuilder sb = new StringBuilder();

        // Starts at 2, so version-1 definitions never become upgrade steps; with TableVersion 1
        // the loop body never runs and the list stays empty.
        for (int i = 2; i <= this.TableVersion; i++) {
            for (DatabaseObject currentObject : this.ColumnDefinitions) {
                VersionedSqlStatement currentStatement = currentObject.getDefinition();
                if (currentStatement.getDatabaseVersion() == i) {
                    sb.append("alter table ");
                    sb.append(this.TableName);
                    sb.append(" add column ");
                    sb.append(currentStatement.getStatement());
                    upgradeStatements.add(new VersionedSqlStatement(sb.toString(), i));
                    sb.setLength(0);
                }
            }

            for (DatabaseObject currentObject : this.IndexDefinitions) {
                VersionedSqlStatement currentStatement = currentObject.getDefinition();
                if (currentStatement.getDatabaseVersion() == i) {
                    // The index definition is already a complete create index statement, so it is
                    // reused unchanged.
                    upgradeStatements.add(currentStatement);
                }
            }
        }
    }

    @Override
    public void upgradeTable(final SQLiteDatabase db,
                             final int oldVersion,
                             final int newVersion) {
        // Creates the table only if it does not exist yet; an existing table is left as it is
        // before the version steps run.
        this.createTable(db);

        // Each upgrade statement runs on its own, in version order, since execSQL runs a single
        // statement.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            for (VersionedSqlStatement currentStatement : this.UpgradeStatements) {
                if (currentStatement != null && currentStatement.getDatabaseVersion() == i) {
                    db.execSQL(currentStatement.getStatement());
                }
            }
        }
    }
}
