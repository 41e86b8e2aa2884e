/*
 * A SQL statement tagged with the database version it belongs to. ApplicationDatabaseHelper runs
 * such cleanup statements only when their version exceeds the installed one.
 */
package com.lorvadex.attendance.bus.databases;

public class VersionedSqlStatement {
    private String _statement;
    private int _databaseVersion;

    public VersionedSqlStatement(String statement, int databaseVersion) {
        _statement = statement;
        _databaseVersion = databaseVersion;
    }

    public String getStatement() {
        return _statement;
    }

    public int getDatabaseVersion() {
        return _databaseVersion;
    }
}
