/*
 * String and integer constants shared by the provider helpers: URI path pieces, MIME type
 * prefixes, SQL keywords and format strings, names of static fields read by reflection, and the
 * codes returned by the UriMatcher.
 */
package com.lorvadex.device.providers;

public final class ProviderConstants
{
    /**
     * UriMatcher wildcards: "*" matches any text in one path segment, while NUMERIC_URI_ITEM's "#"
     * matches digits only.
     */
    public static final String ANY_TEXT_URI_ITEM = "/*";
    public static final String AND_CLAUSE_FORMAT_STRING = " AND (%s)";
    /**
     * Sort orders and the SQL type names start with a space so they can be appended directly after
     * a column name.
     */
    public static final String ASC = " ASC";
    /**
     * Constants ending in _CONSTANT_NAME hold names of static fields looked up by reflection;
     * buildSql reads the field named by TABLE_NAME_CONSTANT_NAME.
     */
    public static final String AUTHORITY_CONSTANT_NAME = "AUTHORITY";
    public static final String BASE_CONTENT_TYPE = "vnd.lorvadex.providers.";
    public static final String BASIC_TABLE_FIELD_NOT_FOUND_FORMAT_STRING = "The provided BasicTable does not contain the field '%s'";
    public static final String BLOB = " BLOB";
    /**
     * Match codes returned by the matcher from buildUriMatcher; they must stay distinct from each
     * other and from UriMatcher.NO_MATCH (-1).
     */
    public static final int COLLECTION_IDENTIFIER = 1;
    public static final String COLUMNS_CLASS_NAME = "Columns";
    public static final String CONTENT_ITEM_TYPE_CONSTANT_NAME = "CONTENT_ITEM_TYPE";
    public static final String CONTENT_SCHEME = "content://";
    public static final String CONTENT_TYPE_CONSTANT_NAME = "CONTENT_TYPE";
    public static final String CONTENT_URI_CONSTANT_NAME = "CONTENT_URI";

    public static final String COUNT_COLUMN_CONSTANT_NAME = "_COUNT";

    public static final String CREATE_INDEX = "CREATE INDEX ";
    public static final String CREATE_INDEX_FOMAT_STRING = "CREATE INDEX %s ON %s (%s);";

    public static final String CREATE_TABLE = "CREATE TABLE ";
    public static final String CURSOR_DIR_BASE_TYPE = "vnd.android.cursor.dir/";
    public static final String CURSOR_ITEM_BASE_TYPE = "vnd.android.cursor.item/";
    public static final String DATABASE_CREATION_ERROR_FORMAT_STRING = "Unable to create database for '%s'";
    public static final String DATABASE_EXTENSION = ".db";
    public static final String DATABASE_NAME_CONSTANT_NAME = "DATABASE_NAME";
    public static final String DATABASE_UPGRADE_FORMAT_STRING = "Upgrading database from version %d to %d";
    public static final String DATABASE_VERSION_CONSTANT_NAME = "DATABASE_VERSION";
    public static final String DATA_COLUMN_CONSTANT_NAME = "_DATA";

    public static final String DEFAULT_SORT_ORDER_CONSTANT_NAME = "DEFAULT_SORT_ORDER";
    public static final String DESC = " DESC";
    public static final int DISTINCT_ITEMS_IDENTIFIER = 3;
    /**
     * The same suffix is used both when building a URI and when registering it with the matcher,
     * so both sides change together.
     */
    public static final String DISTINCT_URI_OPTION = "/option/distinct";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    public static final String EQUALS = "=";

    public static final String FOREIGN_KEY_FORMAT_STRING = "FOREIGN KEY (%s) REFERENCES %s(%s)";
    public static final String ID_COLUMN_CONSTANT_NAME = "_ID";
    public static final String ID_PRIMARY_AUTO_INCREMENT_KEY = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
    /**
     * Filled with table name and a running counter, for example I_notes_0.
     */
    public static final String INDEX_NAME_FORMAT_STRING = "I_%s_%s";
    public static final String INSERT_FORMAT_STRING = "INSERT INTO %s (%s) VALUES (%s);";
    public static final String INSERT_INTO = "INSERT INTO ";
    public static final String INTEGER = " INTEGER";

    /**
     * NOT_NULL, PRIMARY_KEY and UNIQUE have no leading space; buildSql adds the space itself.
     */
    public static final String NOT_NULL = "NOT NULL";

    public static final String NUMERIC_URI_ITEM = "/#";

    public static final String ON = " ON ";
    public static final String PRIMARY_KEY = "PRIMARY KEY";

    public static final String REAL = " REAL";
    public static final int SINGLE_ITEM_IDENTIFIER = 2;

    public static final String TABLE_NAME_CONSTANT_NAME = "TABLE_NAME";
    public static final String TEXT = " TEXT";

    public static final int TRANSACTION_IDENTIFIER = 4;
    public static final String TRANSACTION_URI_OPTION = "/option/transaction";

    public static final String UNIQUE = "UNIQUE";
    public static final String UNIQUE_FORMAT_STRING = "UNIQUE (%s)";
    public static final String UNKNOWN_URI = "Unknown URI ";
    /**
     * The "?" marks are bound parameters filled from selection arguments, not formatted with
     * String.format.
     */
    public static final String X_EQUALS_LOWER_TRIM_Y_SQL_FORMAT_STRING = "? = lower(trim(?))";
    public static final String X_EQUALS_Y_FORMAT_STRING = "%s = %s";
    public static final String X_EQUALS_Y_SQL_FORMAT_STRING = "? = ?";
}
