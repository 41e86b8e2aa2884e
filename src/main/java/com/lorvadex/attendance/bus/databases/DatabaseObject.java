/*
 * Pairs a database object's name with its versioned SQL definition. The fields are protected, so
 * subclasses and the package can reach them directly.
 */
package com.lorvadex.attendance.bus.databases;

public class DatabaseObject {
    protected String _name;
    protected VersionedSqlStatement _definition;

    public DatabaseObject(final String objectName, final VersionedSqlStatement definition) {
        _name = objectName;
        _definition = definition;
    }

    public String getName() {
        return _name;
    }

    public VersionedSqlStatement getDefinition() {
        return _definition;
    }
}
