/*
 * Backs an Android content provider for one SQLite table that is described by a metadata class and
 * its nested table and columns classes. The constructor reads required static fields from those
 * classes through ProviderCommon and fails fast when any is missing. It then builds the shared
 * open helper, the URI matcher and the projection map that every later call uses. The CRUD methods
 * switch on the matcher codes (1 records, 2 single record by id, 3 distinct records, 4
 * transactional insert), and each method rejects the codes it does not handle. Writes notify the
 * content resolver when rows change, while the executeNonQuery and executeScalar methods run raw
 * SQL on the database without URI matching or notification.
 */
package com.lorvadex.device.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.providers.metadata.ColumnsBase;
import com.lorvadex.utilities.Bytes;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;
import java.util.Map;

public class ProviderHelper {

    /*
    Exception strings
     */
    public static final String INVALID_CLASS_EXCEPTION = "The provided metadata class is invalid";
    /**
     * Used only for the context and metadata class checks in the constructor; a null parentTag is
     * accepted.
     */
    public static final String NULL_OBJECT_EXCEPTION = "Constructor arguments cannot be null";

    //region SQLite management
    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * As a non-static inner class it reads the enclosing instance's _databaseName and
         * _databaseVersion, so it must not be constructed before both are assigned.
         */
        public DatabaseHelper(Context context) {
            super(context, _databaseName, null, _databaseVersion);
        }

        /**
         * Closes the open helper's database when the helper is garbage-collected, then chains to
         * the superclass finalizer.
         */
        @Override
        protected void finalize() throws Throwable {
            super.close();
            super.finalize();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Declared outside the try so the catch block can reuse the variable for its own error
            // text.
            String message = "";

            try {
                // The generated SQL may hold several statements separated by semicolons.
                String sql = ProviderCommon.buildSql(_metaDataTableClass);

                // execSQL runs one statement per call, so the script is split first; String.split
                // drops trailing empty strings, so "CREATE A;CREATE B;" yields two commands, not
                // three.
                String[] sqlCommands = sql.split(";");

                message = String.format("Creating table '%s': '%s'", _tableName, sql);
                Log.d(_parentTag, message);
                LogHive.safeLogMessage(message);

                for (String command : sqlCommands) {
                    db.execSQL(command);
                }
            } catch (Exception e) {
                // Failures are logged to both Android Log and LogHive and then rethrown, so
                // opening the database fails instead of leaving it without its table.
                message = String.format("Unable to create database for '%s'", _tableName);
                Log.e(_parentTag, message, e);
                LogHive.safeLogErrorMessage(String.format("%s:%s%s", message, Strings.NEW_LINE, e));
                throw new RuntimeException(message, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This runs only when the stored version differs from DATABASE_VERSION; the version
            // comes from the metadata class.
            String message = String.format("Upgrading database from version %d to %d", oldVersion, newVersion);
            Log.d(_parentTag, message);
            LogHive.safeLogMessage(message);

            // Drops only the table named by TABLE_NAME and rebuilds it through onCreate, so every
            // existing row is lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS " + _tableName);
            onCreate(db);
        }
    }
    //endregion

    private final Context _context;
    /**
     * Used as the tag for Android Log output.
     */
    private final String _parentTag;

    /**
     * Outer metadata class that supplies DATABASE_NAME, DATABASE_VERSION and AUTHORITY.
     */
    private final Class<?> _metaDataClass;
    /**
     * Nested table class that supplies the table-level fields and the schema SQL.
     */
    private final Class<?> _metaDataTableClass;
    private final Class<? extends ColumnsBase> _metaDataColumnsClass;

    private final String _databaseName;
    /**
     * Boxed so that a null result from the reflective lookup can signal a missing field.
     */
    private final Integer _databaseVersion;
    private final String _authority;
    private final String _tableName;
    private final Uri _contentUri;

    private final String _contentType;
    private final String _contentItemType;

    private final String _defaultSortOrder;
    /**
     * One helper per ProviderHelper; every read and write goes through it.
     */
    private final DatabaseHelper _databaseHelper;
    /**
     * Produces the integer codes 1 to 4 that the switch statements in this class act on.
     */
    private final UriMatcher _uriMatcher;

    /**
     * Column map handed to SQLiteQueryBuilder in query and exposed through getProjectionMap.
     */
    private final Map<String, String> _projectionMap;

    /**
     * Each required field is checked in turn, and the first one that is missing or empty raises
     * IllegalArgumentException naming that field.
     */
    public ProviderHelper(Context context, String parentTag, Class<?> metaDataClass) {
        if(context == null) throw new NullPointerException(NULL_OBJECT_EXCEPTION);
        if(metaDataClass == null) throw new NullPointerException(NULL_OBJECT_EXCEPTION);

        _context = context;
        _parentTag = parentTag;
        _metaDataClass = metaDataClass;

        _metaDataTableClass = ProviderCommon.getTableClass(_metaDataClass);
        _metaDataColumnsClass = ProviderCommon.getColumnsClass(_metaDataTableClass);

        if(_metaDataTableClass == null) {
            throw new IllegalArgumentException(INVALID_CLASS_EXCEPTION);
        }

        // Database-level values come from the outer metadata class, while TABLE_NAME and the
        // fields after it come from the nested table class.
        _databaseName = ProviderCommon.getFieldValueFromClass(_metaDataClass, "DATABASE_NAME", String.class);
        if(Strings.isNullOrEmpty(_databaseName)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "DATABASE_NAME"));
        }

        _databaseVersion = ProviderCommon.getFieldValueFromClass(_metaDataClass, "DATABASE_VERSION", Integer.class);
        if(_databaseVersion == null) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "DATABASE_VERSION"));
        }

        _authority = ProviderCommon.getFieldValueFromClass(_metaDataClass, "AUTHORITY", String.class);
        if(Strings.isNullOrEmpty(_authority)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "AUTHORITY"));
        }

        _tableName = ProviderCommon.getFieldValueFromClass(_metaDataTableClass, "TABLE_NAME", String.class);
        if(Strings.isNullOrEmpty(_tableName)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "TABLE_NAME"));
        }

        // Must be a Uri rather than a string, because insert appends new row ids to it.
        _contentUri = ProviderCommon.getFieldValueFromClass(_metaDataTableClass, "CONTENT_URI", Uri.class);
        if(_contentUri == null) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "CONTENT_URI", String.class));
        }

        _contentType = ProviderCommon.getFieldValueFromClass(_metaDataTableClass, "CONTENT_TYPE", String.class);
        if(Strings.isNullOrEmpty(_contentType)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "CONTENT_TYPE"));
        }

        _contentItemType = ProviderCommon.getFieldValueFromClass(_metaDataTableClass, "CONTENT_ITEM_TYPE", String.class);
        if(Strings.isNullOrEmpty(_contentItemType)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "CONTENT_ITEM_TYPE", String.class));
        }

        _defaultSortOrder = ProviderCommon.getFieldValueFromClass(_metaDataTableClass, "DEFAULT_SORT_ORDER", String.class);
        if(Strings.isNullOrEmpty(_defaultSortOrder)) {
            throw new IllegalArgumentException(String.format("The provided class must contain a '%s' field", "DEFAULT_SORT_ORDER", String.class));
        }

        // Created only after every field it reads has been assigned and validated.
        _databaseHelper = new DatabaseHelper(_context);

        _uriMatcher = ProviderCommon.buildUriMatcher(_authority, _tableName);

        _projectionMap = ProviderCommon.buildProjectionMap(_metaDataColumnsClass);
    }

    /**
     * Code 1 inserts each row on its own, while code 4 wraps all rows in one transaction, so an
     * exception rolls the whole batch back; other codes are rejected.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int i = 0;
        int result = 0;

        int uriType = _uriMatcher.match(uri);

        boolean insertInTransaction = false;

        switch(uriType) {
            case 1: // records
                insertInTransaction = false;
                break;

            case 4: // records inserted within a transaction
                insertInTransaction = true;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = _databaseHelper.getWritableDatabase();

        try {
            if(insertInTransaction) {
                db.beginTransaction();
            }

            // A null values array makes the for-each loop throw NullPointerException.
            for(ContentValues value :  values) {
                // SQLiteDatabase.insert returns -1 on failure without throwing, so failed rows are
                // skipped rather than counted; for example, 3 values with one failure return 2,
                // and in transaction mode the other 2 still commit.
                if(db.insert(_tableName, null, value) > 0) {
                    i++;
                }
            }

            if(insertInTransaction) {
                db.setTransactionSuccessful();
            }

            // Only assigned once the loop completes; if an insert throws, the finally block ends
            // the transaction without success and the exception propagates.
            result = i;
        } finally {
            if(insertInTransaction) {
                db.endTransaction();
            }
        }

        // Notifies observers registered against this provider that the data changed.
        if (result > 0) {
           // Notifies with the request URI and only when at least one row was inserted.
           _context.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Code 1 deletes by the caller's selection; code 2 restricts to the id in the path, combined
     * with any caller selection.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;

        int result = 0;
        int uriType = _uriMatcher.match(uri);
        String whereClause;

        switch (uriType) {
            case 1: // records
                db = _databaseHelper.getWritableDatabase();

                result = db.delete(_tableName, selection, selectionArgs);
                break;

            case 2: // single record by id
                db = _databaseHelper.getWritableDatabase();

                // Throws IllegalArgumentException when the id segment is not numeric.
                whereClause = getRecordId(uri);
                whereClause = ProviderCommon.getSingleItemCombinedWhereClause(whereClause, selection);

                // selectionArgs are passed unchanged, so placeholders can appear only in the
                // caller's part of the clause.
                result = db.delete(_tableName, whereClause, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers registered against this provider that the data changed.
        if (result > 0) {
            _context.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Runs on the writable database directly, with no URI check and no change notification.
     */
    public void executeNonQuery(String query) {
        executeNonQuery(query, new Object[0]);
    }

    public void executeNonQuery(String query, Object... bindArgs) {
        SQLiteDatabase db = _databaseHelper.getWritableDatabase();

        db.execSQL(query, bindArgs);
    }

    public <T> T executeScalar(String query, Class<T> type) throws IllegalArgumentException, ParseException, IOException {
        return executeScalar(query, type, Strings.EMPTY_ARRAY);
    }

    /**
     * The fallback value comes from Objects.getDefaultValue for the requested type.
     */
    public <T> T executeScalar(String query, Class<T> type, String[] selectionArgs) throws IllegalArgumentException, ParseException, IOException {
        T defaultValue = Objects.getDefaultValue(type);

        return executeScalar(query, type, defaultValue, selectionArgs);
    }

    public <T> T executeScalar(String query, Class<T> type, T defaultValue) throws IllegalArgumentException, ParseException, IOException {
        return executeScalar(query, type, defaultValue, Strings.EMPTY_ARRAY);
    }

    /**
     * Reads only the first column of the first row; when the query returns no rows, defaultValue
     * is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeScalar(String query, Class<T> type, T defaultValue, boolean useSafeCast,
                               boolean isStrict, String... selectionArgs)
            throws IllegalArgumentException, ParseException, IOException {

        String columnValue;
        Cursor cursor = null;
        T result = defaultValue;

        try {
            SQLiteDatabase db = _databaseHelper.getReadableDatabase();

            cursor = db.rawQuery(query, selectionArgs);

            if(cursor.moveToFirst()) {
                // Byte returns the first byte of the blob, and a null or empty blob keeps the
                // default; Byte[] boxes the whole blob; byte[] returns it as read.
                if(type == Byte.class) {
                    if(cursor.getBlob(0) != null && cursor.getBlob(0).length > 0) {
                        result = (T)Bytes.toByteObjectArray(cursor.getBlob(0))[0];
                    }
                } else if(type == Byte[].class) {
                    result = (T)Bytes.toByteObjectArray(cursor.getBlob(0));
                } else if(type == byte[].class) {
                    result = (T)cursor.getBlob(0);
                } else {
                    // Every other type is read as text and converted; with useSafeCast, conversion
                    // goes through safeCastTo with isStrict and the default, otherwise castTo is
                    // used.
                    columnValue = cursor.getString(0);

                    if(useSafeCast) {
                        result = Objects.safeCastTo(columnValue, type, isStrict, defaultValue);
                    } else {
                        result = Objects.castTo(columnValue, type);
                    }
                }
            }
        } finally {
            // The cursor is closed even when a cast throws.
            if(cursor != null) cursor.close();
        }

        return result;
    }


    public <T> T executeScalar(String query, Class<T> type, T defaultValue, String[] selectionArgs)
            throws IllegalArgumentException, ParseException, IOException {

        // Plain conversion: no safe cast and no strict mode.
        return executeScalar(query, type, defaultValue, false, false, selectionArgs);
    }

    public Map<String, String> getProjectionMap() {
        // Returns the instance field itself, the same map query uses.
        return _projectionMap;
    }

    /**
     * Takes the second path segment as the id, for example segments ["items", "42"] yield "42".
     * Reparsing normalises the text, so "007" becomes "7"; "abc" raises IllegalArgumentException,
     * and a path with one segment fails on get(1) with IndexOutOfBoundsException.
     */
    private static String getRecordId(Uri uri) {
        String segment = uri.getPathSegments().get(1);

        try {
            return String.valueOf(Long.parseLong(segment));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public String getType(Uri uri) {
        int uriType = _uriMatcher.match(uri);

        switch (uriType) {
            case 1: // records
                return _contentType;

            case 3: // distinct records
                return _contentType;

            // Only the single-record code maps to the item MIME type; codes 1, 3 and 4 all report
            // the directory type.
            case 2: // single record by id
                return _contentItemType;

            case 4: // records inserted within a transaction
                return _contentType;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Accepts only code 1; the transactional code 4 is handled by bulkInsert alone.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        int uriType = _uriMatcher.match(uri);
        SQLiteDatabase db;

        switch(uriType) {
            case 1: // records
                db = _databaseHelper.getWritableDatabase();

                long rowId = db.insert(_tableName, null, values);

                // On failure insert returns -1, so the method returns null and sends no
                // notification.
                if (rowId > 0) {
                    result = ContentUris.withAppendedId(_contentUri, rowId);

                    // Notifies observers registered against this provider that the data changed.
                    _context.getContentResolver().notifyChange(result, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriType = _uriMatcher.match(uri);

        // Codes are validated before any builder or database work is done.
        switch (uriType) {
            case 1: // records
            case 3: // distinct records
            case 2: // single record by id
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor;

        queryBuilder.setTables(_tableName);
        // Restricts and maps the requested columns through the metadata-derived map.
        queryBuilder.setProjectionMap(_projectionMap);

        switch (uriType) {
            case 2: // single record by id
                String whereClause = getRecordId(uri);

                // The id clause goes into the builder's own WHERE, and SQLiteQueryBuilder ANDs it
                // with the caller's selection, so an empty selection is combined here.
                whereClause = ProviderCommon.getSingleItemCombinedWhereClause(whereClause, "");

                queryBuilder.appendWhere(whereClause);
                break;

            case 3: // distinct records
                queryBuilder.setDistinct(true);
                break;
        }

        String orderBy;

        // A null or empty sortOrder falls back to DEFAULT_SORT_ORDER from the table class.
        if (Strings.isNullOrEmpty(sortOrder)) {
            orderBy = _defaultSortOrder;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        db = _databaseHelper.getReadableDatabase();

        // No GROUP BY or HAVING is applied.
        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        cursor.setNotificationUri(_context.getContentResolver(), uri);

        return cursor;
    }

    /**
     * Uses the same routing as delete: code 1 updates by selection, code 2 by id plus selection,
     * and any other code is rejected.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;

        int result = 0;
        int uriType = _uriMatcher.match(uri);

        switch (uriType) {
            case 1: // records
                db = _databaseHelper.getWritableDatabase();

                result = db.update(_tableName, values, selection, selectionArgs);
                break;

            case 2: // single record by id
                db = _databaseHelper.getWritableDatabase();

                String whereClause = getRecordId(uri);
                whereClause = ProviderCommon.getSingleItemCombinedWhereClause(whereClause, selection);

                result = db.update(_tableName, values, whereClause, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers registered against this provider that the data changed.
        if (result > 0) {
            // Notification is sent only when at least one row changed.
            _context.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }
}
