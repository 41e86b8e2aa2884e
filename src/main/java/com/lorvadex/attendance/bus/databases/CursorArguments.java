/*
 * Holds the arguments for a query (projection, where clause and its arguments, sort order, and
 * target URI), filled through the nested Builder. Any field that is never set stays null.
 */
package com.lorvadex.attendance.bus.databases;

import android.net.Uri;

public class CursorArguments {

    private String[] _projection;
    private String _whereClause;
    private String[] _whereClauseArguments;
    private String _orderBy;
    private Uri _tableUri;

    /**
     * The private constructor leaves the Builder as the only way to create an instance.
     */
    private CursorArguments() {}

    public String getOrderBy() {
        return _orderBy;
    }

    public String[] getProjection() {
        return _projection;
    }

    public String getWhereClause() {
        return _whereClause;
    }

    public String[] getWhereClauseArguments() {
        return _whereClauseArguments;
    }

    public Uri getTableUri() {
        return _tableUri;
    }

    public static final class Builder {

        final CursorArguments _arguments = new CursorArguments();

        public Builder() {}

        /**
         * Returns the Builder's own instance rather than a copy, so calling a setter after build
         * also changes the object already returned.
         */
        public CursorArguments build() {
            return _arguments;
        }

        public Builder setOrderBy(String orderBy) {
            _arguments._orderBy = orderBy;
            return this;
        }

        public Builder setProjection(String[] projection) {
            _arguments._projection = projection;
            return this;
        }

        public Builder setWhereClause(String whereClause) {
            _arguments._whereClause = whereClause;
            return this;
        }

        public Builder setWhereClauseArguments(String[] whereClauseArguments) {
            _arguments._whereClauseArguments = whereClauseArguments;
            return this;
        }

        public Builder setTableUri(Uri tableUri) {
            _arguments._tableUri = tableUri;
            return this;
        }
    }

}
