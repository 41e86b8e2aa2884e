/*
 * Static helpers for content providers: building MIME types, content URIs and a UriMatcher,
 * generating CREATE TABLE and CREATE INDEX SQL by reflection, and converting Java values into
 * ContentValues entries. buildSql reads a static TABLE_NAME through getFieldValueFromClass, then
 * walks each nested class assignable to ColumnsBase, turning every ColumnInfo-annotated public
 * static String field into a column definition. Table-level constraints come from a TableInfo
 * annotation on the table class. putContentValue is the one place where row values of mixed Java
 * types are mapped to provider types.
 */
package com.lorvadex.device.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.providers.metadata.ColumnInfo;
import com.lorvadex.device.providers.metadata.ColumnsBase;
import com.lorvadex.device.providers.metadata.TableInfo;
import com.lorvadex.utilities.Classes;
import com.lorvadex.utilities.Collections;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class ProviderCommon
{
    /**
     * Joins BASE_CONTENT_TYPE, the package name that Classes.getParentPackageName returns for the
     * provider class, a dot and the tag; the dir and item types below prefix this base.
     */
    public static String buildBaseContentType(
            Class<? extends ContentProvider> contentProviderClass,
            String providerTag)
    {
        return ProviderConstants.BASE_CONTENT_TYPE + Classes.getParentPackageName( contentProviderClass ) + "."
                + providerTag;
    }

    public static String buildContentItemType(String baseContentType)
    {
        return ProviderConstants.CURSOR_ITEM_BASE_TYPE + baseContentType;
    }

    public static String buildContentType(String baseContentType)
    {
        return ProviderConstants.CURSOR_DIR_BASE_TYPE + baseContentType;
    }

    public static Uri buildContentUri(String authority,
            String providerTag)
    {
        return Uri.parse( ProviderConstants.CONTENT_SCHEME + authority + "/" + providerTag );
    }

    public static Uri buildDistinctContentUri(String authority,
            String providerTag)
    {
        return Uri.parse( ProviderConstants.CONTENT_SCHEME + authority + "/" + providerTag +
                ProviderConstants.DISTINCT_URI_OPTION );
    }

    /**
     * Column names come from the map's values and the keys are ignored; one placeholder is emitted
     * per entry, so two entries give two names and two "?" marks.
     */
    public static String buildParameterizedInsertStatement(String insertintoTable,
            Map<String, String> nameValuePairs)
    {
        StringBuilder sb = new StringBuilder( ProviderConstants.INSERT_INTO );
        sb.append( insertintoTable );
        sb.append( " (" );
        Collections.appendConcatenation( sb, nameValuePairs.values(), ", " );
        sb.append( " ) VALUES (" ).append( Strings.repeat( "?", ", ", nameValuePairs.size() ) ).append( ");" );
        return sb.toString();
    }

    public static Map<String, String> buildProjectionMap(Class<? extends ColumnsBase> columnsClass)
    {
        // maps each column name to itself
        Map<String, String> projectionMap = new HashMap<String, String>();

        // using reflection, retrieve all annotated column fields
        List<Field> fields = getAnnotatedColumnFields( columnsClass );
        for ( Field field : fields )
        {
            // get the static value of the field and add it to the map
            try
            {
                // field.get(null) reads a static field; an instance field or a null value throws,
                // which is caught below, so that column is left out of the map.
                String value = field.get( null ).toString();
                projectionMap.put( value, value );
            }
            catch (Exception ex)
            {
                // A failure is logged and skipped so the remaining columns are still mapped.
                LogHive.safeLogException( ex );
                ex.printStackTrace();
            }
        }
        return projectionMap;
    }

    public static String buildSql(Class<?> tableClass) throws ObjectNotFoundException, IllegalArgumentException,
            IllegalAccessException
    {
        StringBuilder sql = new StringBuilder();
        StringBuilder indices = new StringBuilder();
        if ( tableClass == null ) throw new NullPointerException( NULL_CLASS_EXCEPTION );
        // getFieldValueFromClass returns null instead of throwing when the field is missing or of
        // the wrong type, so the empty check below turns that into ObjectNotFoundException.
        String tableName = getFieldValueFromClass(tableClass, ProviderConstants.TABLE_NAME_CONSTANT_NAME, String.class);
        if ( Strings.isNullOrEmpty( tableName ) )
        {
            throw new ObjectNotFoundException(String.format( ProviderCommon.MISSING_FIELD_EXCEPTION, ProviderConstants.TABLE_NAME_CONSTANT_NAME ));
        }
        sql.append( ProviderConstants.CREATE_TABLE ).append( tableName ).append( " (" );

        int indexCount = 0;
        boolean commaPendingAdd = false;
        // Every nested ColumnsBase class contributes columns here, whereas getColumnsClass returns
        // only the first one found.
        Class<?>[] classes = tableClass.getDeclaredClasses();
        if ( !Objects.isNullOrEmpty( classes ) )
        {
            for (Class<?> clazz : classes)
            {
                if ( ColumnsBase.class.isAssignableFrom( clazz ) )
                {
                    // getFields also returns inherited public fields, so public fields declared in
                    // a superclass are processed as well.
                    Field[] columnClasses = clazz.getFields();
                    if ( !Objects.isNullOrEmpty( columnClasses ) )
                    {
                        for ( Field field : columnClasses )
                        {
                            // Read before the annotation check, so every public field of a columns
                            // class must be a static String; otherwise the cast or static read
                            // throws out of buildSql.
                            String columnName = (String) field.get( null );
                            if ( field.isAnnotationPresent( ColumnInfo.class ) )
                            {
                                ColumnInfo annotation = field.getAnnotation( ColumnInfo.class );
                                String dataTypeConstraint = annotation.dataType().toString();
                                String columnConstraints = annotation.columnConstraints();
                                boolean isPrimaryKey = annotation.isPrimaryKey();
                                String primaryKeySortOrder = annotation.primaryKeySortOrder().toString();
                                String indexSortOrder = annotation.indexSortOrder().toString();
                                boolean hasIndex = annotation.hasIndex();
                                boolean isUnique = annotation.isUnique();
                                boolean notNull = annotation.notNull();
                                boolean autoIncrement = annotation.autoIncrement();

                                // Each non-empty part gets a leading space so the "%s%s%s" format
                                // below yields "name TYPE constraints" with no doubled or trailing
                                // spaces when parts are empty.
                                if ( Strings.isNotNullOrEmpty( dataTypeConstraint ) ) dataTypeConstraint = " " + dataTypeConstraint;
                                if ( Strings.isNotNullOrEmpty( columnConstraints ) ) columnConstraints = " " + columnConstraints;
                                if ( Strings.isNotNullOrEmpty( primaryKeySortOrder ) ) primaryKeySortOrder = " " + primaryKeySortOrder;
                                if ( Strings.isNotNullOrEmpty( indexSortOrder ) ) indexSortOrder = " " + indexSortOrder;

                                // The first column is written without a separator and every later
                                // one is preceded by ", ".
                                if ( commaPendingAdd )
                                {
                                    sql.append( ", " );
                                }

                                else commaPendingAdd = true;

                                sql.append( String.format( "%s%s%s", columnName, dataTypeConstraint, columnConstraints ) );
                                // Primary key, unique and index are exclusive in that order: a
                                // primary key column never gets UNIQUE, and a separate index is
                                // made only for columns that are neither.
                                if ( isPrimaryKey )
                                {
                                    sql.append( " " ).append( ProviderConstants.PRIMARY_KEY ).append( primaryKeySortOrder );
                                }

                                else if ( isUnique )
                                {
                                    sql.append( " " ).append( ProviderConstants.UNIQUE );
                                }

                                else if ( hasIndex )
                                {
                                    indices.append( ProviderConstants.CREATE_INDEX );
                                    // Index names count up per table, so table "notes" gets
                                    // I_notes_0, then I_notes_1; each statement is collected apart
                                    // from the column list.
                                    String indexName = String.format( ProviderConstants.INDEX_NAME_FORMAT_STRING, tableName, indexCount++ );
                                    indices.append(indexName).append( ProviderConstants.ON );
                                    indices.append( tableName ).append( String.format( " (%s%s);", columnName, indexSortOrder ) );
                                }
                                // AUTOINCREMENT must follow PRIMARY KEY directly, so it goes
                                // before NOT NULL.
                                if ( autoIncrement )
                                {
                                    sql.append( " AUTOINCREMENT" );
                                }
                                if ( notNull )
                                {
                                    sql.append( " " ).append(ProviderConstants.NOT_NULL);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Table constraints go after the last column and get a comma only if at least one column
        // was written.
        if (tableClass.isAnnotationPresent( TableInfo.class ))
        {
            TableInfo columnAnnotation = tableClass.getAnnotation(TableInfo.class);
            String tableConstraints = columnAnnotation.tableConstraints();
            if ( Strings.isNotNullOrEmpty( tableConstraints ) )
            {
                if ( commaPendingAdd ) sql.append( ", " );
                sql.append(tableConstraints);
            }
        }
        // The result holds the CREATE TABLE statement followed by every CREATE INDEX statement,
        // each ending in ";".
        sql.append( ");" ).append( indices );
        return sql.toString();
    }

    public static Uri buildTransactionContentUri(String authority,
            String providerTag)
    {
        return Uri.parse( ProviderConstants.CONTENT_SCHEME + authority + "/" + providerTag +
                ProviderConstants.TRANSACTION_URI_OPTION );
    }

    /**
     * A numeric id after the tag matches SINGLE_ITEM_IDENTIFIER (2), the distinct and transaction
     * suffixes match 3 and 4, the bare tag matches COLLECTION_IDENTIFIER (1), and anything else
     * gives UriMatcher.NO_MATCH (-1).
     */
    public static UriMatcher buildUriMatcher(String authority,
            String providerTag)
    {
        UriMatcher uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( authority, providerTag + ProviderConstants.NUMERIC_URI_ITEM,
                ProviderConstants.SINGLE_ITEM_IDENTIFIER );
        uriMatcher.addURI( authority, providerTag + ProviderConstants.DISTINCT_URI_OPTION,
                ProviderConstants.DISTINCT_ITEMS_IDENTIFIER );
        uriMatcher.addURI( authority, providerTag + ProviderConstants.TRANSACTION_URI_OPTION,
                ProviderConstants.TRANSACTION_IDENTIFIER );
        uriMatcher.addURI( authority, providerTag, ProviderConstants.COLLECTION_IDENTIFIER );
        return uriMatcher;
    }

    public static boolean containsColumnsClass(Class<?> aClass)
    {
        // Null-safe checks: both return false for a null class instead of throwing.
        return aClass != null && getColumnsClass(aClass) != null;
    }

    public static boolean containsTableClass(Class<?> aClass)
    {
        return aClass != null && getTableClass(aClass) != null;
    }

    /**
     * Only public fields carrying ColumnInfo are returned; a null class throws
     * NullPointerException from getFields.
     */
    public static List<Field> getAnnotatedColumnFields(Class<? extends ColumnsBase> columnsClass) throws NullPointerException
    {
        List<Field> fieldList = new ArrayList<Field>();
        Field[] classes = columnsClass.getFields();
        if ( !Objects.isNullOrEmpty( classes ) )
        {
            for ( Field field : classes )
            {
                if ( field.isAnnotationPresent( ColumnInfo.class ) )
                {
                    fieldList.add( field );
                }
            }
        }
        return fieldList;
    }

    /**
     * Returns the first nested class assignable to ColumnsBase, or null when there is none; the
     * unchecked cast holds because of that isAssignableFrom test.
     */
    public static Class<? extends ColumnsBase> getColumnsClass(Class<?> aClass)
    {
        Class<?>[] classes = aClass.getDeclaredClasses();
        if ( !Objects.isNullOrEmpty( classes ) )
        {
            for (Class<?> clazz : classes)
            {
                if ( ColumnsBase.class.isAssignableFrom( clazz ) )
                {
                    return (Class<? extends ColumnsBase>) clazz;
                }
            }
        }
        return null;
    }

    /**
     * "x > 1" becomes " AND (x > 1)", and null or empty input gives "", so callers can append the
     * result without checking it.
     */
    public static String getEmptyOrWhereClause(String whereClause)
    {
        return Strings.isNotNullOrEmpty( whereClause ) ? String.format( ProviderConstants.AND_CLAUSE_FORMAT_STRING,
                whereClause ) : "";
    }

    /**
     * getDeclaredField sees only fields declared on this class itself; a missing, non-static or
     * wrongly typed field is logged and yields null instead of an exception.
     */
    public static <T> T getFieldValueFromClass(Class<?> tableClass,
            String fieldName,
            Class<T> valueClass)
    {
        if (tableClass == null) throw new NullPointerException(ProviderCommon.NULL_CLASS_EXCEPTION);
        T value = null;
        try
        {
            Field field = tableClass.getDeclaredField( fieldName );
            value = valueClass.cast( field.get( null ) );
        }
        catch (Exception ex)
        {
            LogHive.safeLogException( ex );
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * With id "5" and where clause "a = 1" this gives "_ID = 5 AND (a = 1)"; with no where clause
     * it gives "_ID = 5".
     */
    public static String getSingleItemCombinedWhereClause(String id,
            String whereClause)
    {
        return String.format( ProviderConstants.X_EQUALS_Y_FORMAT_STRING + "%s", ProviderConstants.ID_COLUMN_CONSTANT_NAME, id,
                ProviderCommon.getEmptyOrWhereClause( whereClause ) );
    }

    /**
     * Returns the first nested class that itself holds a nested ColumnsBase class, or null.
     */
    public static Class<?> getTableClass(Class<?> aClass)
    {
        Class<?>[] classes = aClass.getDeclaredClasses();
        if ( !Objects.isNullOrEmpty( classes ) )
        {
            for (Class<?> clazz : classes)
            {
                if ( containsColumnsClass( clazz ) )
                {
                    return clazz;
                }
            }
        }
        return null;
    }

    /**
     * Picks a ContentValues put by runtime type: null becomes putNull, DateTime, Date and Calendar
     * are stored as epoch milliseconds in a Long, a Character as a one-character String, and any
     * other type as the text from Objects.safeToString.
     */
    public static void putContentValue(ContentValues cv,
            String key,
            Object value)
    {
        if ( value == null )
        {
            cv.putNull( key );
        }

        else if ( value instanceof String )
        {
            cv.put( key, (String) value );
        }

        else if ( value instanceof Short )
        {
            cv.put( key, (Short) value );
        }

        else if ( value instanceof Integer )
        {
            cv.put( key, (Integer) value );
        }

        else if ( value instanceof Long )
        {
            cv.put( key, (Long) value );
        }

        else if ( value instanceof Float )
        {
            cv.put( key, (Float) value );
        }

        else if ( value instanceof Double )
        {
            cv.put( key, (Double) value );
        }

        else if ( value instanceof DateTime )
        {
            cv.put( key, ( (DateTime) value ).getMillis() );
        }

        else if ( value instanceof Date )
        {
            cv.put( key, ( (Date) value ).getTime() );
        }

        else if ( value instanceof Calendar )
        {
            cv.put( key, ( (Calendar) value ).getTimeInMillis() );
        }

        else if ( value instanceof Boolean )
        {
            cv.put( key, (Boolean) value );
        }

        else if ( value instanceof Character )
        {
            cv.put( key, Character.toString( (Character) value ) );
        }

        else if ( value instanceof Byte )
        {
            cv.put( key, (Byte) value );
        }

        else if ( value instanceof byte[] )
        {
            cv.put( key, (byte[]) value );
        }

        else
        {
            cv.put( key, Objects.safeToString( value ) );
        }
    }

    /**
     * Message templates; MISSING_FIELD_EXCEPTION takes the missing field name through
     * String.format.
     */
    public static final String MISSING_FIELD_EXCEPTION = "The provided class must contain a '%s' field";
    public static final String NULL_CLASS_EXCEPTION = "The provided class cannot be null";
    public static final String NULL_CONTENT_VALUES_EXCEPTION = "The provided ContentValues object cannot be null";

}
