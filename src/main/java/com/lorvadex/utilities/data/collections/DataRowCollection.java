/*
 * Keeps an ordered list of DataRows that all belong to one parent DataTable, plus a map from each
 * row's hashCode to its position, so contains and indexOf are map lookups rather than list scans.
 * Every insert goes through addRow, which rejects null, duplicate and foreign rows, shifts the
 * stored positions, records the new one and then notifies the registered list listeners. Every
 * removal goes through remove(int), which does the reverse. Rows can also be built from raw field
 * values or copied by field name from a row of another table, while replacing a row through set is
 * not supported.
 */
package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.DataRow;
import com.lorvadex.utilities.data.DataTable;
import com.lorvadex.utilities.data.collections.listeners.IListListener;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A collection where each item is a unique DataRow
 */
public class DataRowCollection implements IObservableList<DataRow>
{
    private static final String DUPLICATE_ROW_EXCEPTION = "Row already exists in collection";
    private static final String INCORRECT_FIELD_COUNT_EXCEPTION = "The provided array of field values contains an incorrect number of values";
    private static final String NULL_PARENT_EXCEPTION = "Parent table cannot be null";
    private static final String NULL_ROW_EXCEPTION = "Cannot add a null DataRow to the collection";
    private static final String PARENT_MISMATCH_EXCEPTION = "Row cannot be added because it is not a child of t he parent DataTable";

    private final List<DataRow> _rowList = new ArrayList<>();
    /**
     * _rowList holds the order, and _rowHashes must hold one entry per row in it, mapping that
     * row's hashCode to its current index. Both are updated together in addRow, remove(int) and
     * clear.
     */
    private final Map<Integer, Integer> _rowHashes = new HashMap<>();
    
    // Subscription for if the contained model changes
    private final ListListenerCollection<DataRow> _listenerList = 
            new ListListenerCollection<>();

    /**
     * Assigned by the public constructor, which rejects null. addRow compares each row's parent
     * against it, and add(Object...) and importRow ask it for columns and new rows.
     */
    private DataTable _parent = null;

    /**
     * Only reached through this() from the public constructor.
     */
    private DataRowCollection()
    {
    }

    public DataRowCollection(final DataTable table)
    {
        this();
        if (table == null)
        {
            throw new NullPointerException(NULL_PARENT_EXCEPTION);
        }

        _parent = table;
    }

    /**
     * The parent is assigned by this(table) before addAll runs, because each added row's parent
     * table is checked against it. A null, duplicate or foreign row in rows throws and stops the
     * construction.
     */
    protected DataRowCollection(final DataTable table, final Collection<? extends DataRow> rows)
    {
        this(table);
        this.addAll(rows);
    }

    @Override
    public boolean add(final DataRow row) throws IllegalArgumentException
    {
        // Appends by inserting at the current size. addRow throws rather than returning false for
        // a rejected row, so a normal return is true.
        return this.addRow(this.size(), row);
    }

    @Override
    public void add(final int index, final DataRow row) throws IndexOutOfBoundsException, IllegalArgumentException
    {
        this.addRow(index, row);
    }

    public boolean add(final Object... values)
            throws NullPointerException, InitializationException, IndexOutOfBoundsException, TypeMismatchException, IllegalArgumentException, ParseException, IOException
    {
        // values must match the parent's column count exactly, and values[i] is written to column
        // i. For a table of 3 columns, add("a", 2, null) fills columns 0, 1 and 2, while two or
        // four values, or a null array, throw before any row is created.
        final int columnCount = _parent.getColumns().size();
        if (values == null || values.length != columnCount)
        {
            throw new IllegalArgumentException(INCORRECT_FIELD_COUNT_EXCEPTION);
        }

        // The row comes from the parent, so the parent check in addRow passes; an exception from
        // setValue leaves it unadded.
        DataRow row = _parent.newRow();
        for (int i = 0; i < columnCount; i++)
        {
            row.setValue(i, values[i]);
        }

        return this.add(row);
    }

    @Override
    public boolean addAll(final Collection<? extends DataRow> source)
    {
        // Rows are appended one at a time, so an exception on a later row leaves the earlier ones
        // added. The result is true when at least one row was appended.
        final int startingSize = this.size();

        for (DataRow row : source)
        {
            this.add(row);
        }

        return this.size() > startingSize;
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends DataRow> source)
    {
        if (Objects.isNullOrEmpty(source))
        {
            return false;
        }

        // insertIndex advances only after a successful insert, so rows keep their source order:
        // inserting [r1, r2] at 1 into [a, b] gives [a, r1, r2, b]. A rejected row throws and
        // leaves the earlier rows of source in place.
        int insertIndex = index;
        for (Iterator<? extends DataRow> iterator = source.iterator(); iterator.hasNext();)
        {
            DataRow row = iterator.next();
            if (this.addRow(insertIndex, row))
            {
                insertIndex++;
            }
        }

        return insertIndex > index;
    }

    @Override
    public void addCollectionListener(final IListListener<DataRow> listener)
    {
        _listenerList.addListener(listener);
    }

    /**
     * Single insertion path behind every add method. Checks run in the order null, duplicate (by
     * hashCode through contains), then parent table, and each throws IllegalArgumentException. An
     * index outside 0..size throws from ArrayList.add before the map or the listeners are touched.
     */
    protected boolean addRow(final int index, final DataRow row) throws IndexOutOfBoundsException, IllegalArgumentException
    {
        final int initialSize = this.size();
        if (row == null)
        {
            throw new IllegalArgumentException(NULL_ROW_EXCEPTION);
        }
        else if (this.contains(row))
        {
            throw new IllegalArgumentException(DUPLICATE_ROW_EXCEPTION);
        }
        else if (!row.getParentTable().equals(_parent))
        {
            throw new IllegalArgumentException(PARENT_MISMATCH_EXCEPTION);
        }

        _rowList.add(index, row);
        // Shifting comes before the put so that the new row's own entry is not shifted. Inserting
        // at 1 into rows at 0 and 1 moves the old entry for 1 to 2, then records the new row at 1.
        shiftIndexes(index, 1);
        _rowHashes.put(row.hashCode(), index);
        // Listeners are called only after the list and the map agree, so they see the collection
        // in its new state.
        _listenerList.notifyItemAdded(row, index);

        return this.size() > initialSize;
    }

    /**
     * Adds delta to every stored position at or after fromIndex. It is a full pass over the map,
     * so each insert or removal costs time in proportion to the row count.
     */
    private void shiftIndexes(final int fromIndex, final int delta)
    {
        for (Map.Entry<Integer, Integer> entry : _rowHashes.entrySet())
        {
            if (entry.getValue() >= fromIndex)
            {
                entry.setValue(entry.getValue() + delta);
            }
        }
    }

    @Override
    public void clear()
    {
        _rowList.clear();
        _rowHashes.clear();
        // Listeners get one change notice, not one removal event per row.
        _listenerList.notifyCollectionChanged();
    }

    @Override
    public boolean contains(final Object object)
    {
        boolean contains = false;
        if (object != null && object instanceof DataRow)
        {
            // Membership is decided by hashCode alone, so two distinct rows with equal hash codes
            // count as the same row here and in addRow.
            contains = _rowHashes.containsKey(object.hashCode());
        }

        return contains;
    }

    @Override
    public boolean containsAll(final Collection<?> source)
    {
        // A null source gives false and an empty one gives true.
        if (source != null)
        {
            for (Object object : source)
            {
                if (!this.contains(object)) return false;
            }

            return true;
        }
        else return false;
    }

    // "_parent" is excluded from the comparison
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        // Two collections are equal when they hold the same rows in the same order with the same
        // recorded positions.
        final DataRowCollection other = (DataRowCollection) obj;
        if (_rowHashes == null)
        {
            if (other._rowHashes != null)
                return false;
        }
        else if (!_rowHashes.equals(other._rowHashes))
        {
            return false;
        }
        if (_rowList == null)
        {
            if (other._rowList != null)
                return false;
        }
        else if (!_rowList.equals(other._rowList))
        {
            return false;
        }

        return true;
    }

    @Override
    public DataRow get(final int index) throws IndexOutOfBoundsException
    {
        return _rowList.get(index);
    }

    public DataTable getParentTable()
    {
        return _parent;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal collections give equal hash
        // codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + (_rowHashes == null ? 0 : _rowHashes.hashCode());
        result = prime * result + (_rowList == null ? 0 : _rowList.hashCode());

        return result;
    }

    public boolean importRow(final DataRow row)
            throws NullPointerException, InitializationException, TypeMismatchException, ObjectNotFoundException, IndexOutOfBoundsException, IllegalArgumentException, ParseException, ParseException, IOException
    {
        if (row == null)
        {
            throw new IllegalArgumentException(NULL_ROW_EXCEPTION);
        }
        else if (this.contains(row))
        {
            throw new IllegalArgumentException(DUPLICATE_ROW_EXCEPTION);
        }

        // The copy is a new row of this table, filled field by field by name, and it is added only
        // when the source row's table has every column this table has; otherwise nothing is added.
        // The null and duplicate checks above test the source row, and add then checks the copy.
        DataRow importRow = _parent.newRow();
        final DataColumnCollection columns = _parent.getColumns();

        if (row.getParentTable().getColumns().containsAll(columns))
        {
            // Import the fields and values
            for (final String fieldName : columns.getFieldNames())
            {
                importRow.setValue(fieldName, row.getValue(fieldName));
            }

            this.add(importRow);
        }

        return false;
    }

    /**
     * Finds the index (zero based) of a data row based on a matching row hash
     * 
     * @param row Compared row
     * @return index (zero based)
     */
    public int indexOf(final DataRow row)
    {
        // Reads the position recorded in the map rather than scanning the list. A null or absent
        // row gives -1.
        Integer index = -1;
        if (row != null)
        {
            final Integer hash = _rowHashes.get(row.hashCode());
            if (hash != null)
            {
                index = hash;
            }
        }

        return index;
    }

    @Override
    public int indexOf(final Object object)
    {
        if (object != null && object instanceof DataRow)
        {
            return indexOf((DataRow) object);
        }

        return -1;
    }

    @Override
    public boolean isEmpty()
    {
        return _rowList.isEmpty();
    }

    @Override
    public Iterator<DataRow> iterator()
    {
        return _rowList.iterator();
    }

    @Override
    public int lastIndexOf(final Object object)
    {
        // Rows are unique in this collection, so the first and the last index are the same.
        return indexOf(object);
    }

    @Override
    public ListIterator<DataRow> listIterator()
    {
        return _rowList.listIterator();
    }

    @Override
    public ListIterator<DataRow> listIterator(final int index)
    {
        return _rowList.listIterator(index);
    }

    @Override
    public DataRow remove(final int index) throws IndexOutOfBoundsException
    {
        // ArrayList.remove throws for a bad index, so in that case the map and the listeners are
        // left untouched.
        DataRow row = _rowList.remove(index);
        if (row != null)
        {
            _rowHashes.remove(row.hashCode());
            // Rows after the removed one move down by one: removing index 1 from rows at 0, 1 and
            // 2 changes the stored 2 to 1.
            shiftIndexes(index + 1, -1);
            _listenerList.notifyItemRemoved(row);
        }

        return row;
    }

    @Override
    public boolean remove(final Object object)
    {
        boolean success = false;
        if (object != null && object instanceof DataRow)
        {
            // The position comes from the hash map, so the row removed is the one that shares this
            // object's hashCode.
            final int index = indexOf((DataRow) object);
            if (index >= 0)
            {
                final DataRow removed = this.remove(index);
                if (removed != null)
                {
                    success = true;
                }
            }
        }

        return success;
    }

    @Override
    public boolean removeAll(final Collection<?> source)
    {
        // A null or empty source gives false. Otherwise the result is true only if at least one
        // row was removed.
        if (Objects.isNullOrEmpty(source))
        {
            return false;
        }

        final int startingSize = this.size();

        for (Object row : source)
        {
            this.remove(row);
        }

        return this.size() < startingSize;
    }

    @Override
    public void removeCollectionListener(final IListListener<DataRow> listener)
    {
        _listenerList.removeListener(listener);
    }

    @Override
    public boolean retainAll(Collection<?> source)
    {
        if (source != null)
        {
            // Rows to drop are gathered first and removed afterwards, because removing from
            // _rowList while iterating it would make the ArrayList iterator throw
            // ConcurrentModificationException.
            List<DataRow> removeList = new ArrayList<>();
            for (DataRow row : _rowList)
            {
                if (!source.contains(row))
                {
                    removeList.add(row);
                }
            }

            return removeAll(removeList);
        }

        return false;
    }

    @Override
    public DataRow set(final int index, final DataRow element)
    {
        // Replacing an existing row is not supported
        throw new UnsupportedOperationException();
    }

    @Override
    public int size()
    {
        return _rowList.size();
    }

    @Override
    public List<DataRow> subList(final int fromIndex, final int toIndex)
    {
        return _rowList.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray()
    {
        return _rowList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array)
    {
        return _rowList.toArray(array);
    }

    @Override
    public String toString()
    {
        // Fields are tab-separated by default.
        return this.toString("\t");
    }

    public String toString(String delimeter)
    {
        // Each row is rendered with its own toString(delimeter), and rows are joined by
        // Strings.NEW_LINE. Two rows give row0, a newline, then row1, and an empty collection
        // gives an empty string.
        final int rowCount = _rowList.size();
        StringBuilder stringBuilder = new StringBuilder();

        if (rowCount > 0)
        {
            int j;
            for (j = 0; j < rowCount - 1; j++)
            {
                stringBuilder.append(this.get(j).toString(delimeter));
                stringBuilder.append(Strings.NEW_LINE);
            }

            // Do not add a trailing return
            stringBuilder.append(this.get(j).toString(delimeter));
        }

        return stringBuilder.toString();
    }
}
