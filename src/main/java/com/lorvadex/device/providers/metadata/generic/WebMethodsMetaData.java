/*
 * Holds the schema and URI constants for the web methods store. WebMethodsProvider's class name
 * serves as the authority. The nested WebMethods class builds its content URIs, MIME types and
 * projection map from that authority and from the table name. Column definitions come from the
 * ColumnInfo annotations on the Columns constants. Rows in web_method_arguments refer to this
 * table's _id.
 */
package com.lorvadex.device.providers.metadata.generic;

import android.content.ContentProvider;
import android.net.Uri;

import com.lorvadex.device.providers.ProviderCommon;
import com.lorvadex.device.providers.generic.WebMethodsProvider;
import com.lorvadex.device.providers.metadata.ColumnDataTypes;
import com.lorvadex.device.providers.metadata.ColumnInfo;
import com.lorvadex.device.providers.metadata.ColumnsBase;
import com.lorvadex.device.providers.metadata.TableInfo;

import java.util.Map;

public final class WebMethodsMetaData
{
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "web_methods.db";
    public static final Class<? extends ContentProvider> PROVIDER = WebMethodsProvider.class;
    /**
     * The provider's fully qualified class name doubles as the content authority, so renaming or
     * moving the class changes every URI.
     */
    public static final String AUTHORITY = PROVIDER.getName();

    private WebMethodsMetaData() {}

    /**
     * A method name may repeat across web services but only once within a single service.
     */
    @TableInfo(tableConstraints = "UNIQUE (method_name, parent_webservice_name)")
    public static final class WebMethods
    {
        public static final String TABLE_NAME = "web_methods";
        /**
         * CONTENT_URI and CONTENT_URI_DISTINCT address the same table under this authority.
         */
        public static final Uri CONTENT_URI = ProviderCommon.buildContentUri(AUTHORITY, TABLE_NAME);
        public static final Uri CONTENT_URI_DISTINCT = ProviderCommon.buildDistinctContentUri(AUTHORITY, TABLE_NAME);
        /**
         * Combines the provider class and table name into the base MIME type. The directory type
         * and item type below are both derived from it.
         */
        public static final String BASE_CONTENT_TYPE = ProviderCommon.buildBaseContentType(PROVIDER, TABLE_NAME);
        public static final String CONTENT_TYPE = ProviderCommon.buildContentType(BASE_CONTENT_TYPE);
        public static final String CONTENT_ITEM_TYPE = ProviderCommon.buildContentItemType(BASE_CONTENT_TYPE);
        /**
         * Reflects over Columns, including its annotated constants, to map projection names. New
         * columns must be annotated constants in that class.
         */
        public static final Map<String, String> PROJECTION_MAP = ProviderCommon.buildProjectionMap(Columns.class);
        /**
         * Default ordering is by _id, oldest first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        private WebMethods() {}

        /**
         * Extends ColumnsBase, so _id and _count come along with the two name columns.
         */
        public static final class Columns implements ColumnsBase
        {
            /* The name of the method */
            @ColumnInfo(dataType = ColumnDataTypes.String)
            public static final String METHOD_NAME = "method_name";

            /* The name of the webservice this method belongs to */
            @ColumnInfo(dataType = ColumnDataTypes.String)
            public static final String PARENT_WEBSERVICE_NAME = "parent_webservice_name";

            private Columns() {}
        }
    }
}
