/*
 * Client-side helpers that reach a content provider through ContentResolver at one content URI.
 * Instance methods forward to static counterparts with the stored context and URI.
 * bulkInsertFromIterator turns model objects into ContentValues and sends them in fixed-size
 * batches with optional cancellation. executeScalar sends the query text as the only projection
 * column and converts the first value returned. extractDataTable builds an all-string DataTable
 * from whatever columns come back, while fillDataTable fills a caller-supplied table using the
 * field types that table already declares.
 */
package com.lorvadex.device.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.utilities.Bytes;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.data.DataRow;
import com.lorvadex.utilities.data.DataTable;
import com.lorvadex.utilities.data.collections.DataRowCollection;
import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.delegates.Func1;
import com.lorvadex.utilities.exceptions.DuplicateObjectException;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

public class ProviderWrapper {
    /**
     * Batch size used by the short overload and whenever a non-positive batchSize is passed.
     */
    public static final int DEFAULT_BULK_SIZE = 1_000;
    //region Exception Constants
    private static final String NULL_TABLE_EXCEPTION = "The destination table cannot be null";
    //endregion

    private final Uri _contentUri;
    private final Context _context;

    /**
     * Neither argument is checked; a null context fails on first use.
     */
    public ProviderWrapper(Context context, Uri contentUri) {
        _context = context;
        _contentUri = contentUri;
    }

    /**
     * Executes bulk insert using a batch size of 1_000
     * @param iterator Values to be inserted
     * @param token Cancellation token
     * @return Total number of rows inserted
     */
    public int bulkInsertFromIterator(Iterator<? extends IDataTableObject> iterator,
                                      @Nullable ICancellationToken token) {
        return this.bulkInsertFromIterator(iterator, DEFAULT_BULK_SIZE, token);
    }

    /**
     * Executes bulk insert of values in batches of at most batchSize rows
     * @param iterator Values to be inserted
     * @param batchSize Maximum size of batches when inserted
     * @param token Cancellation token
     * @return Total number of rows inserted
     */
    public int bulkInsertFromIterator(Iterator<? extends IDataTableObject> iterator, int batchSize,
                                      @Nullable ICancellationToken token) {
        // For example, 2,500 items with batchSize 1,000 send two full batches of 1,000, then a
        // 500-element remainder. The return value is the sum of the provider's bulkInsert counts,
        // and a null or empty iterator returns 0.
        int rowsAffected = 0;

        if(iterator != null && iterator.hasNext()) {
            IDataTableObject currentItem;
            int i = 0;
            ContentValues[] batch;

            if(batchSize <= 0) batchSize = DEFAULT_BULK_SIZE;

            // One array is reused for every full batch, with slots overwritten in place.
            batch = new ContentValues[batchSize];

            Func1<ContentValues[], Integer> insert = new Func1<ContentValues[],
                    Integer>() {
                @Override
                public Integer invoke(ContentValues[] param) {
                    return _context.getContentResolver().bulkInsert(_contentUri, param);
                }
            };

            while(iterator.hasNext()) {
                // Cancellation is checked before each item; batches already sent by earlier
                // bulkInsert calls stay inserted.
                if(token != null && token.isCancellationPending()) throw new CancellationException();

                currentItem = iterator.next();

                batch[i] = currentItem.toContentValues();

                // i counts the filled slots, so the batch is sent as soon as it holds batchSize
                // entries, and filling restarts at slot 0.
                if(++i >= batchSize) {
                    rowsAffected += insert.invoke(batch);

                    i = 0;
                }
            }

            // A final check lets cancellation stop the remainder batch from being sent.
            if(token != null && token.isCancellationPending()) throw new CancellationException();

            if(i > 0) {
                // The remainder is copied into an exact-length array so the provider does not get
                // stale entries from the previous full batch.
                ContentValues[] tmp = new ContentValues[i];

                System.arraycopy(batch, 0, tmp, 0, i);

                rowsAffected += insert.invoke(tmp);
            }
        }

        return rowsAffected;
    }

    public <T> T executeScalar(String query, String selection, String[] defaultArgs, Class<T> resultClass)
            throws IllegalArgumentException, ParseException, IOException {

        // The fallback value comes from Objects.getDefaultValue for resultClass.
        return executeScalar(query, selection, defaultArgs, resultClass, Objects.getDefaultValue(resultClass));
    }

    public <T> T executeScalar(String query, String selection, String[] defaultArgs, Class<T> resultClass,
                               T defaultValue) throws IllegalArgumentException, ParseException, IOException {

        // Plain conversion: no safe cast and no strict mode.
        return executeScalar(query, selection, defaultArgs, resultClass, defaultValue, false, false);
    }

    public <T> T executeScalar(String query, String selection, String[] defaultArgs, Class<T> resultClass,
                               T defaultValue, boolean useSafeCast, boolean isStrict)
            throws IllegalArgumentException, ParseException, IOException {

        return executeScalar(_context, _contentUri, query, selection, defaultArgs, resultClass, defaultValue,
                useSafeCast, isStrict);
    }

    public DataRow extractDataRow(String[] fields, String whereClause, String[] whereArgs,
                                  String sortOrder) throws IllegalArgumentException, DuplicateObjectException,
            NullPointerException, InitializationException, IndexOutOfBoundsException,
            TypeMismatchException, ParseException, IOException {

        // A null table name leaves the resulting DataTable unnamed.
        return extractDataRow(fields, whereClause, whereArgs, sortOrder, null);
    }

    public DataRow extractDataRow(String[] fields, String whereClause, String[] whereArgs,
                            String sortOrder, String tableName) throws IllegalArgumentException,
            DuplicateObjectException, NullPointerException, InitializationException,
            IndexOutOfBoundsException, TypeMismatchException, ParseException, IOException {

        return extractDataRow(_context, _contentUri, fields, whereClause, whereArgs, sortOrder,
                tableName);
    }

    public DataTable extractDataTable(String[] fields, String whereClause, String[] whereArgs,
                                String sortOrder) throws IllegalArgumentException,
            DuplicateObjectException, NullPointerException, InitializationException,
            IndexOutOfBoundsException, TypeMismatchException, ParseException, IOException {

        return extractDataTable(fields, whereClause, whereArgs, sortOrder, null);
    }

    public DataTable extractDataTable(String[] fields, String whereClause, String[] whereArgs,
                                      String sortOrder, String tableName)
            throws IllegalArgumentException, DuplicateObjectException, NullPointerException,
            InitializationException, IndexOutOfBoundsException, TypeMismatchException,
            ParseException, IOException {

        return extractDataTable(_context, _contentUri, fields, whereClause, whereArgs, sortOrder,
                tableName);
    }

    public DataTable fillDataTable(DataTable table, String whereClause, String[] whereArgs,
                                   String sortOrder) throws IllegalArgumentException,
            DuplicateObjectException, NullPointerException, InitializationException,
            IndexOutOfBoundsException, TypeMismatchException, ParseException, IOException {

        return fillDataTable(_context, _contentUri, table, whereClause, whereArgs, sortOrder);
    }

    /**
     * The query string is sent as the sole projection element, so the provider evaluates it as a
     * column expression under selection and defaultArgs. Only the first column of the first row is
     * used, and a null cursor or an empty result returns defaultValue.
     */
    @SuppressWarnings("unchecked")
    public static <T> T executeScalar(Context context, Uri contentUri, String query, String selection,
                                      String[] defaultArgs, Class<T> resultClass, T defaultValue,
                                      boolean useSafeCast, boolean isStrict)
            throws IllegalArgumentException, ParseException, IOException {
        ContentResolver contentResolver = context.getContentResolver();

        String columnValue;
        Cursor cursor = null;
        T result = defaultValue;

        try {
            cursor = contentResolver.query(contentUri, new String[] { query }, selection, defaultArgs, null);

            if(cursor != null && cursor.moveToFirst()) {
                // Type handling mirrors ProviderHelper.executeScalar: Byte takes the first blob
                // byte, Byte[] boxes the blob, byte[] is returned raw, and other types are
                // converted from text.
                if(resultClass == Byte.class) {
                    if(cursor.getBlob(0).length > 0) {
                        result = (T)Bytes.toByteObjectArray(cursor.getBlob(0))[0];
                    }
                } else if(resultClass == Byte[].class) {
                    result = (T)Bytes.toByteObjectArray(cursor.getBlob(0));
                } else if(resultClass == byte[].class) {
                    result = (T)cursor.getBlob(0);
                } else {
                    columnValue = cursor.getString(0);

                    if(useSafeCast) {
                        result = Objects.safeCastTo(columnValue, resultClass, isStrict,
                                defaultValue);
                    } else {
                        result = Objects.castTo(columnValue, resultClass);
                    }
                }
            }
        } finally {
            // The cursor is closed even when conversion throws.
            if(cursor != null) cursor.close();
        }

        return result;
    }

    public static DataRow extractDataRow(Context context, Uri contentUri, String[] fields,
                                         String whereClause, String[] whereArgs,
                                         String sortOrder) throws IllegalArgumentException,
            DuplicateObjectException, NullPointerException, InitializationException,
            IndexOutOfBoundsException, TypeMismatchException, ParseException, IOException {

        DataTable table = extractDataTable(context, contentUri, fields, whereClause, whereArgs,
                sortOrder, null);

        DataRowCollection rows = table.getRows();

        // Returns the first row, or null when the query matched nothing.
        return rows.size() > 0 ? rows.get(0) : null;
    }

    public static DataRow extractDataRow(Context context, Uri contentUri, String[] fields,
                                   String whereClause, String[] whereArgs, String sortOrder,
                                   String tableName)
            throws IllegalArgumentException, DuplicateObjectException, NullPointerException,
            InitializationException, IndexOutOfBoundsException, TypeMismatchException,
            ParseException, IOException {

        DataTable table = extractDataTable(context, contentUri, fields, whereClause, whereArgs,
                sortOrder, tableName);

        DataRowCollection rows = table.getRows();

        // Same as the overload above, but the intermediate table carries tableName.
        return rows.size() > 0 ? rows.get(0) : null;
    }

    /**
     * Every cursor column becomes a String field, and values are read with getString by position
     * whatever their SQLite type. Fields are added only when at least one row exists, so an empty
     * result gives a table with no fields and no rows.
     */
    public static DataTable extractDataTable(Context context, Uri contentUri, String[] fields,
                                       String whereClause, String[] whereArgs, String sortOrder,
                                       String tableName)
            throws IllegalArgumentException, DuplicateObjectException, NullPointerException,
            InitializationException, IndexOutOfBoundsException, TypeMismatchException,
            ParseException, IOException {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        DataTable result = new DataTable(tableName);

        try {
            cursor = contentResolver.query(contentUri, fields, whereClause, whereArgs, sortOrder);

            if(cursor != null && cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                int[] indexMap;
                int i;

                String[] columns = cursor.getColumnNames();

                i = 0;
                indexMap = new int[columnCount];

                for(String column : columns) {
                    result.addField(column, FieldType.String);

                    // Cursor values are read by position, and the index map is built but not used
                    // in the loop below.
                    indexMap[i++] = cursor.getColumnIndex(column);
                }

                do {
                    DataRow row = result.newRow();

                    for(i = 0; i < columnCount; ++i) {
                        // The field for column i was added in the same order, so positions line
                        // up.
                        row.setValue(i, cursor.getString(i));
                    }

                    result.addRow(row);
                } while(cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Queries all columns (null projection) and appends rows to the caller's table. Cursor column
     * i is written to the table's field i, so the table's field order must match the provider's
     * column order; names are not compared. The same table instance is returned.
     */
    public static DataTable fillDataTable(Context context, Uri contentUri, DataTable dataTable,
                                          String whereClause, String[] whereArgs, String sortOrder)
            throws IllegalArgumentException, DuplicateObjectException, NullPointerException,
            InitializationException, IndexOutOfBoundsException, TypeMismatchException,
            ParseException, IOException {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Checked inside the try while the cursor is still null, so the finally block has
            // nothing to close.
            if(dataTable == null) throw new NullPointerException(NULL_TABLE_EXCEPTION);

            cursor = contentResolver.query(contentUri, null, whereClause, whereArgs, sortOrder);

            if(cursor != null && cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                int[] indexMap;
                int i;

                String[] columns = cursor.getColumnNames();

                i = 0;
                indexMap = new int[columnCount];

                for(String column : columns) {
                    indexMap[i++] = cursor.getColumnIndex(column);
                }

                do {
                    DataRow row = dataTable.newRow();

                    for(i = 0; i < columnCount; ++i) {
                        // The table's declared field type picks the cursor getter: Byte is read as
                        // a short, DateTime as a long, Number as a double, and Boolean and
                        // Character as strings. Unlisted types leave the value unset.
                        switch(row.getType(i)) {
                            case Boolean:
                                row.setValue(i, cursor.getString(i));
                                break;

                            case Byte:
                                row.setValue(i, cursor.getShort(i));
                                break;

                            case ByteArray:
                                row.setValue(i, cursor.getBlob(i));
                                break;

                            case Character:
                                row.setValue(i, cursor.getString(i));
                                break;

                            case DateTime:
                                row.setValue(i, cursor.getLong(i));
                                break;

                            case Double:
                                row.setValue(i, cursor.getDouble(i));
                                break;

                            case Float:
                                row.setValue(i, cursor.getFloat(i));
                                break;

                            case Integer:
                                row.setValue(i, cursor.getInt(i));
                                break;

                            case Long:
                                row.setValue(i, cursor.getLong(i));
                                break;

                            case Number:
                                row.setValue(i, cursor.getDouble(i));
                                break;

                            case Short:
                                row.setValue(i, cursor.getShort(i));
                                break;

                            case String:
                                row.setValue(i, cursor.getString(i));
                                break;

                            default:
                                break;
                        }
                    }

                    dataTable.addRow(row);
                } while(cursor.moveToNext());
            }
        } finally {
            if(cursor != null) cursor.close();
        }

        return dataTable;
    }
}
