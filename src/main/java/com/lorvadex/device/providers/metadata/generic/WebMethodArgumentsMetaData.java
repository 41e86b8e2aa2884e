/*
 * Holds the schema and URI constants for the web method arguments store. The outer class names the
 * database and ties it to WebMethodArgumentsProvider. The nested WebMethodArguments class derives
 * content URIs, MIME types and a projection map from that authority and from its table name. The
 * projection map is built by reflecting over Columns. The annotations on the Columns fields and
 * the TableInfo annotation describe the table layout.
 */
package com.lorvadex.device.providers.metadata.generic;

import android.content.ContentProvider;
import android.net.Uri;

import com.lorvadex.device.providers.ProviderCommon;
import com.lorvadex.device.providers.generic.WebMethodArgumentsProvider;
import com.lorvadex.device.providers.metadata.ColumnDataTypes;
import com.lorvadex.device.providers.metadata.ColumnInfo;
import com.lorvadex.device.providers.metadata.ColumnsBase;
import com.lorvadex.device.providers.metadata.TableInfo;

import java.util.Map;

public final class WebMethodArgumentsMetaData
{
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "web_method_arguments.db";
    public static final Class<? extends ContentProvider> PROVIDER = WebMethodArgumentsProvider.class;
    /**
     * The authority is the provider's fully qualified class name. Every URI and content type below
     * is derived from it.
     */
    public static final String AUTHORITY = PROVIDER.getName();

    private WebMethodArgumentsMetaData() {}

    /**
     * Each argument is unique by name, index and parent method together. parent_function_id must
     * match an _id in web_methods.
     */
    @TableInfo(tableConstraints = "UNIQUE (argument_name, argument_index, parent_function_id) " +
            "FOREIGN KEY (parent_function_id) REFERENCES web_methods(_id)")
    public static final class WebMethodArguments
    {
        public static final String TABLE_NAME = "web_method_arguments";
        /**
         * The DISTINCT variant is a separate URI over the same table and authority.
         */
        public static final Uri CONTENT_URI = ProviderCommon.buildContentUri(AUTHORITY, TABLE_NAME);
        public static final Uri CONTENT_URI_DISTINCT = ProviderCommon.buildDistinctContentUri(AUTHORITY, TABLE_NAME);
        public static final String BASE_CONTENT_TYPE = ProviderCommon.buildBaseContentType(PROVIDER, TABLE_NAME);
        public static final String CONTENT_TYPE = ProviderCommon.buildContentType(BASE_CONTENT_TYPE);
        public static final String CONTENT_ITEM_TYPE = ProviderCommon.buildContentItemType(BASE_CONTENT_TYPE);
        /**
         * Built from the annotated String fields of Columns. Adding a column means adding an
         * annotated constant there.
         */
        public static final Map<String, String> PROJECTION_MAP = ProviderCommon.buildProjectionMap(Columns.class);
        /**
         * Rows come back in insertion-key order unless the caller supplies a sort.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        private WebMethodArguments() {}

        /**
         * Inherits _id and _count from ColumnsBase. The private constructor keeps this class a
         * holder for constants only.
         */
        public static final class Columns implements ColumnsBase
        {
            @ColumnInfo(dataType = ColumnDataTypes.String)
            public static final String ARGUMENT_NAME = "argument_name";

            /**
             * Zero-based or one-based indexing is not set here. The position is stored as a plain
             * integer.
             */
            @ColumnInfo(dataType = ColumnDataTypes.Integer)
            public static final String ARGUMENT_INDEX = "argument_index";

            /**
             * Holds the _id of the owning web_methods row, as the table's foreign key clause
             * requires.
             */
            @ColumnInfo(dataType = ColumnDataTypes.Integer)
            public static final String PARENT_FUNCTION_ID = "parent_function_id";

            private Columns() {}
        }
    }
}
