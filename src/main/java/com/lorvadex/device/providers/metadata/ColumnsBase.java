/*
 * Columns shared by every table: the primary key _id and the _count column.
 */
package com.lorvadex.device.providers.metadata;

public interface ColumnsBase
{
    @ColumnInfo(dataType = ColumnDataTypes.Long, isPrimaryKey = true)
    public static final String _ID = "_id";

    @ColumnInfo(dataType = ColumnDataTypes.Integer)
    public static final String _COUNT = "_count";
}
