/*
 * Copies the rows of a BasicTable into a content provider. The constructor indexes column names to
 * their positions without regard to case. createMapping or createMappings then link those
 * positions to provider column names. The iterator builds one ContentValues per row from the
 * mapped columns only, and both fill methods consume it. Mappings must exist before iterating;
 * with none, every row yields an empty ContentValues.
 */
package com.lorvadex.device.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.lorvadex.utilities.data.BasicColumn;
import com.lorvadex.utilities.data.BasicTable;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasicTableToProviderMapper implements Iterable<ContentValues>
{
    /**
     * Key is a source column index and value is the provider column name; only columns present
     * here are copied into each ContentValues.
     */
    protected final Map<Integer, String> _providerMap;
    /**
     * Column name to column index, built once by createFieldMap from the table's column list.
     */
    protected final CaseInsensitiveMap<Integer> _fieldMap;

    protected final BasicTable _sourceTable;
    /**
     * Sizes are captured at construction, and hasNext and the bulk array both rely on _rowCount,
     * so rows added to the table afterwards are not copied.
     */
    protected final int _fieldCount;
    protected final int _rowCount;

    public BasicTableToProviderMapper(BasicTable basicTable)
    {
        if ( basicTable == null ) throw new NullPointerException( "Source table cannot be null" );

        _providerMap = new HashMap<Integer, String>();
        _fieldMap = new CaseInsensitiveMap<Integer>();

        _sourceTable = basicTable;
        _fieldCount = _sourceTable.Columns.size();
        _rowCount = _sourceTable.Rows.size();

        createFieldMap();
    }

    protected void createFieldMap()
    {
        List<BasicColumn> columnHeaders = _sourceTable.Columns;
        for ( int x = 0; x < _fieldCount; x++ )
        {
            // If two columns share a name, the later index replaces the earlier one.
            _fieldMap.put( columnHeaders.get( x ).Name, x );
        }
    }

    // map the field name to the provider column name
    public void createMapping(String fieldName,
            String providerName) throws ObjectNotFoundException
    {
        // Unknown names throw here, while createMappings skips them silently; mapping the same
        // field again replaces its provider name.
        if ( !_fieldMap.containsKey( fieldName ) )
        {
            throw new ObjectNotFoundException( String.format( ProviderConstants.BASIC_TABLE_FIELD_NOT_FOUND_FORMAT_STRING, fieldName ) );
        }
        _providerMap.put( _fieldMap.get( fieldName ), providerName );
    }

    public void createMappings(Map<String, String> mappings)
    {
        // Keys that match no column are ignored without error.
        for ( String mapKey : mappings.keySet() )
        {
            if ( _fieldMap.containsKey( mapKey ) )
            {
                _providerMap.put(_fieldMap.get( mapKey ), mappings.get( mapKey ));
            }
        }
    }

    public void fillProvider(ContentResolver contentResolver,
            Uri baseUri) throws Exception
    {
        // Defaults to ignoring failures, so one bad row does not stop the rest.
        fillProvider( contentResolver, baseUri, true );
    }

    public void fillProvider(ContentResolver contentResolver,
            Uri baseUri,
            boolean ignoreExceptions) throws Exception
    {
        // Rows are inserted one by one; when ignoreExceptions is true a failing row is skipped and
        // later rows are still inserted, otherwise the first failure stops the loop and earlier
        // inserts remain.
        for ( ContentValues cv : this )
        {
            try
            {
                contentResolver.insert( baseUri, cv );
            }
            catch (Exception ex)
            {
                if ( !ignoreExceptions ) throw ex;
            }
        }
    }

    public void fillProviderInBulk(ContentResolver contentResolver,
            Uri baseUri) throws Exception
    {
        // The iterator yields exactly _rowCount items, so every slot is filled before bulkInsert;
        // a table with no rows sends an empty array.
        ContentValues[] values = new ContentValues[_rowCount];
        int index = 0;
        for ( ContentValues cv : this )
        {
            values[index++] = cv;
        }
        contentResolver.bulkInsert( baseUri, values );
    }

    public CaseInsensitiveMap<Integer> getFieldMap()
    {
        return _fieldMap;
    }

    public Map<Integer, String> getProviderMap()
    {
        return _providerMap;
    }

    public BasicTable getSourceTable()
    {
        return _sourceTable;
    }

    @Override
    public Iterator<ContentValues> iterator()
    {
        return new Iterator<ContentValues>()
        {
            private int _iteratorIndex = 0;

            @Override
            public boolean hasNext()
            {
                return _iteratorIndex < _rowCount;
            }

            @Override
            public ContentValues next()
            {
                // Capacity is set to the number of mappings, which is the number of keys each row
                // gets.
                ContentValues cv = new ContentValues( _providerMap.size() );
                // build a ContentValues object for the current row of the table
                List<?> values = _sourceTable.Rows.get( _iteratorIndex ).Values;
                for ( Map.Entry<Integer, String> entry : _providerMap.entrySet() )
                {
                    // The entry key is a column position, so it indexes straight into this row's
                    // value list.
                    Object val = values.get( entry.getKey() );
                    ProviderCommon.putContentValue( cv, entry.getValue(), val );
                }
                // Advanced only after the row is built, so hasNext sees the next row.
                _iteratorIndex++;
                return cv;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }
}
