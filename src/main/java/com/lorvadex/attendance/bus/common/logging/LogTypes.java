/*
 * Log categories with fixed text names; LogUtility passes the name on for every category except
 * Informational and Error.
 */
package com.lorvadex.attendance.bus.common.logging;

public enum LogTypes {

    Debug("debug"),
    Error("error"),
    Informational("informational"),
    Sql("sql"),
    SqlDebug("sql-debug"),
    WebServices("web_services");

    private String _name;

    LogTypes(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
