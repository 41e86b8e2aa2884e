package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.data.DataColumn;
import com.lorvadex.utilities.data.DataTable;
import com.lorvadex.utilities.data.builders.DataColumnBuilder;
import com.lorvadex.utilities.data.collections.listeners.IListListener;
import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.exceptions.DuplicateObjectException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A collection of field definitions with consistancy and name matching
 * functions.
 *
 */
public class DataColumnCollection
	implements IObservableList<DataColumn>
{
	/** The exception raised when a field already exists */
	private final static String DUPLICATE_FIELD_EXCEPTION
		= "Field '%s' already exists in collection";

	/** The exception raised when a field cannot be found in the collection */
	private final static String FIELD_NOT_FOUND_EXCEPTION
		= "Field '%s' does not exist in collection";

	/** The exception raised when a null field is passed to the collection */
	private final static String NULL_FIELD_EXCEPTION
		= "Cannot add a null DataColumn to the collection";

	/** The internal list of fields */
	private final List<DataColumn> _fieldList;

	/** The internal lookup table */
	private final CaseInsensitiveMap<Integer> _fieldMap;

	/** The list change listeners */
	private final ListListenerCollection<DataColumn> _listenerList;

	/** The parent table of the collection */
	private DataTable _parent;

	/**
	 * Constructs a new DataColumnCollection object.
	 */
	private DataColumnCollection()
	{
		_fieldList = new ArrayList<DataColumn>();
		_fieldMap = new CaseInsensitiveMap<Integer>();
		_listenerList = new ListListenerCollection<DataColumn>();
		_parent = null;
	}

	/**
	 * Constructs a new DataColumnCollection object.
	 */
	public DataColumnCollection(Collection<? extends DataColumn> dataColumns)
	{
		// The cast selects the DataTable constructor rather than recursing into this one.
		this((DataTable)null);
		addAll(dataColumns);
	}

	/**
	 * Constructs a new DataColumnCollection object.
	 *
	 * @param collection The list of data columns to include in the collection
	 * @param table The parent table to associate with this collection
	 */
	public DataColumnCollection(Collection<? extends DataColumn> collection,
		DataTable table)
	{
		this(table);
		addAll(collection);
	}

	/**
	 * Constructs a new DataColumnCollection object.
	 *
	 * @param table The parent table of this collection
	 */
	public DataColumnCollection(DataTable table)
	{
		this();
		_parent = table;
	}

	/**
	 * Adds a new field to the list of fields collected by this row.
     *
	 * @param value The field to add to this row
	 * @return The asserted statement that the collection grew in size
	 * @throws IllegalArgumentException If the field is null or already exists
	 */
	public boolean add(DataColumn value)
	{
		// Appends at the end; the result is true only when a column was inserted.
		return addField(size(), value);
	}

	/**
	 * Adds a new field to the list of fields collected by this row.
	 *
	 * @param pos The position to insert the field
	 * @param value The field to add to this row
	 * @throws IndexOutOfBoundsException If the position is < 0 or > size
	 */
	public void add(int pos, DataColumn value)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		addField(pos, value);
	}

	/**
	 * Adds the given value to the row.
	 *
	 * @param name The name of the field
	 * @param type The type of the field
	 * @return True if the field was added
	 */
	public boolean add(String name, FieldType type)
	{
		// The builder attaches itself to this collection before addField sets the parent again.
		return addField(size(),
			new DataColumnBuilder(name, type, this));
	}

	/**
	 * Adds all elements in the collection to this list.
	 *
	 * @param collection The collection of elements to add to this object
	 * @return The asserted statement that the collection grew in size
	 */
	public boolean addAll(Collection<? extends DataColumn> collection)
	{
		boolean result = false;

		if (!Objects.isNullOrEmpty(collection))
		{
			// Cache the the size of the collection before
			int prevCount = size();
			for (DataColumn next: collection)
			{
				add(next);
			}
			// Compare with the size of the collection after
			result = (size() > prevCount);
		}

		return result;
	}

	/**
	 * Adds all elements in the collection to this list.
	 *
	 * @param pos The index to begin adding elements
	 * @param collection The collection of elements to add to this object
	 * @return The asserted statement that the collection grew in size
	 * @throws IndexOutOfBoundsException If the position is < 0 or > size
	 */
	public boolean addAll(int pos, Collection<? extends DataColumn> collection)
		throws IndexOutOfBoundsException
	{
		boolean result = false;

		if (!Objects.isNullOrEmpty(collection))
		{
			// Cache the initial size of the collection
			int prevCount = size();
			for (DataColumn next: collection)
			{
				// pos moves forward only when the insert grew the list, keeping the input order.
				int prevSize = size();
				add(pos, next);
				if (size() > prevSize)
				{
					pos++;
				}
			}
			// Compare with the size of the collection after
			result = (size() > prevCount);
		}

		return result;
	}

	/**
	 * Adds a listener to the collection listeners list.
	 *
	 * @param listener The listener to add
	 */
	public void addCollectionListener(IListListener<DataColumn> listener)
	{
		_listenerList.addListener(listener);
	}

	/**
	 * Adds a new field to the list of fields collected by this row.
	 * Fields without a name are given a generated name.
	 *
	 * @param pos The position to insert the field
	 * @param field The field to add to this row
     * @return The asserted statement that the collection grew in size
	 * @throws IllegalArgumentException If the field is null or already exists
	 */
	protected boolean addField(int pos, DataColumn field)
		throws IllegalArgumentException
	{
		boolean result = false;
		int curSize = this.size();

		if (field == null)
		{
			throw new IllegalArgumentException(NULL_FIELD_EXCEPTION);
		}
		// An unnamed column is named from the current size, e.g. FIELD3 when three columns exist;
		// a rename clash is ignored and then caught by the duplicate check.
		if (Strings.isNullOrEmpty(field.getName()))
		{
			try
			{
				field.setName(String.format("FIELD%d", this.size()));
			}
			catch (DuplicateObjectException doe)
			{ /* do nothing */ }
		}
		// Duplicates are matched by case-insensitive name, not by instance.
		if (this.contains(field))
		{
			throw new IllegalArgumentException(getDuplicateFieldExceptionString(field.getName()));
		}
		else
		{
			// Add the new DataColumn
			_fieldList.add(pos, field);
			// Adjust the field map
			_fieldMap.put(field.getName(), pos);
			// Shift the stored positions of the fields after the insert point
			for (int k = pos + 1; k < _fieldList.size(); k++)
			{
				// Every column after the insert point moves up one, so its stored index is
				// rewritten; e.g. inserting at 1 into [A,B] makes B map to 2.
				_fieldMap.put(_fieldList.get(k).getName(), k);
			}
			// Add the field to this DataColumnCollection
			((DataColumnBuilder)field).setParentCollection(this);
			// Update the listeners
			_listenerList.notifyItemAdded(field, pos);
			// Update the result
			result = (this.size() > curSize);
		}

		return result;
	}

	/**
	 * Clears the contents of this list.
	 */
	public void clear()
	{
		// Columns keep their parent collection; listeners are told the collection changed.
		_fieldList.clear();
		_fieldMap.clear();
		_listenerList.notifyCollectionChanged();
	}

	/**
	 * Returns if the given object is defined in the row or not.
	 *
	 * @param value The field to search for
	 * @return The existence of the field
	 */
	public boolean contains(Object value)
	{
		boolean result = false;

		if ((value != null) && (value instanceof DataColumn))
		{
			result = this.contains(((DataColumn) value).getName());
		}
		return result;
	}

	/**
	 * Returns if the given field name is defined in the row or not.
	 *
	 * @param name The name of the field
	 * @return The existence of the field
	 */
	public boolean contains(String name)
	{
		boolean result = false;

		if (!Strings.isNullOrEmpty(name))
		{
			// The lookup is case-insensitive through the map.
			result = _fieldMap.containsKey(name);
		}
		return result;
	}

	/**
	 * Returns if all objects defined in the given list are defined in
	 * this row or not.
	 *
	 * @param collection The list of fields to search for
	 * @return True if all fields exist; otherwise false
	 */
	public boolean containsAll(Collection<?> collection)
	{
		// A null collection gives false, while an empty one gives true.
		boolean result = false;

		if (collection != null)
		{
			result = true;
			for (Object next: collection)
			{
				if (!contains(next))
				{
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Determines if the given object is equal with this one by the
	 * internal variable storage equality (field list and field map).
	 *
	 * @param other The other object to test equality with
	 * @return true if the list items and field map objects are identical
	 */
	@Override
	public boolean equals(Object other)
	{
		// A collection with the same reference is by definition equal
		if (this == other)
		{
			return true;
		}
		// A null object is never equal to a collection
		if (other == null)
		{
			return false;
		}
		// Compare class types to make sure of equality
		if (getClass() != other.getClass())
		{
			return false;
		}
		// Cast the object so the following concrete comparisions
		// have binary access to internal fields
		DataColumnCollection otherCollection
			= (DataColumnCollection)other;
		// Compare the internal list items
		if (_fieldList == null)
		{
			if (otherCollection._fieldList != null)
			{
				return false;
			}
		}
		else if (!_fieldList.equals(otherCollection._fieldList))
		{ return false; }
		// Compare the internal field maps
		if (_fieldMap == null)
		{
			if (otherCollection._fieldMap != null)
			{
				return false;
			}
		}
		else if (!_fieldMap.equals(otherCollection._fieldMap))
		{ return false; }
		// The collections are deemed equal
		return true;
	}

	/**
	 * Returns the data column at the given position.
	 *
	 * @param pos The position of the column to return
	 * @return The data column at the given position
	 * @throws IndexOutOfBoundsException If the index is invalid
	 */
	public DataColumn get(int pos) throws IndexOutOfBoundsException
	{
		return _fieldList.get(pos);
	}

	/**
	 * Searches the collection for a column with the specified name
	 * and returns it.
	 *
	 * @param name The name of the column to find
	 * @return The column with the given name
	 * @throws ObjectNotFoundException If the field does not exist
	 */
	public DataColumn get(String name) throws ObjectNotFoundException
	{
		DataColumn result = null;
		int index = this.indexOf(name);

		if (index < 0)
		{
			throw new ObjectNotFoundException(getFieldNotFoundExceptionString(name));
		}
		else
		{
			result = _fieldList.get(index);
		}
		return result;
	}


	/**
	 * Creates the duplicate field exception string for the given string.
	 *
	 * @param input The input string to format
	 * @returns The duplicate field exception string
	 */
	private String getDuplicateFieldExceptionString(String input)
		throws IllegalArgumentException
	{
		return String.format(DUPLICATE_FIELD_EXCEPTION, input);
	}

	/**
	 * Returns the field names defined in this collection.
	 *
	 * @return the field names defined in this collection
	 */
	public String[] getFieldNames()
	{
		String[] result = new String[size()];

		int k = 0;
		// Names come out in hash order, not column order, and the returned text is the stored key.
		for (CaseInsensitiveString next: _fieldMap.keySet())
		{
			result[k] = next.toString();
			k++;
		}

		return result;
	}

	/**
	 * Creates the field not found exception string for the given string.
	 *
	 * @param input The input string to format
	 * @returns The field not found exception string
	 */
	private String getFieldNotFoundExceptionString(String input)
		throws IllegalArgumentException
	{
		return String.format(FIELD_NOT_FOUND_EXCEPTION, input);
	}

	/**
	 * Returns the parent table of this collection.
	 *
	 * @return The parent table of this collection
	 */
	public DataTable getParentTable()
	{
		return _parent;
	}

	/**
	 * Returns the hash-code of these objects.
	 *
	 * @return The hash-code of these objects
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		result = prime * result
			+ ((_fieldList == null) ? 0 : _fieldList.hashCode());
		result = prime * result
			+ ((_fieldMap == null) ? 0 : _fieldMap.hashCode());

		return result;
	}

	/**
	 * Returns the index position of the given column in the collection.
	 *
	 * @param field The field to search for
	 * @return The index position of the field or -1 if it cannot be found
	 */
	public int indexOf(DataColumn field)
	{
		int result = -1;

		if (field != null)
		{
			// Look for the column by name
			result = indexOf(field.getName());
		}

		return result;
	}

	/**
	 * Returns the index position of the given value.
	 *
	 * @param obj The object to search for
	 * @return The index position of the object or -1 if it cannot be found
	 */
	public int indexOf(Object obj)
	{
		int result = -1;

		if ((obj != null) && (obj instanceof DataColumn))
		{
			result = this.indexOf((DataColumn)obj);
		}
		return result;
	}

	/**
	 * Returns the first index position of the given field by name.
	 *
	 * @param name The name of the field
	 * @return The first index position of the given field by name
	 */
	public int indexOf(String name)
	{
		// Because names are unique, the first index is also the only one.
		Integer result = -1;

		if (!Strings.isNullOrEmpty(name))
		{
			// Look for the column by case-insensitive name
			Integer pos = _fieldMap.get(name);
			if (pos != null)
			{
				result = pos;
			}
		}
		return result;
	}

	/**
	 * @return The empty status of the collection
	 */
	public boolean isEmpty()
	{
		return _fieldList.isEmpty();
	}

	/**
	 * Returns an iterator over the fields in the collection.
	 *
	 * @return An iterator over the fields in the collections
	 */
	public Iterator<DataColumn> iterator()
	{
		return _fieldList.iterator();
	}

	/**
	 * Returns the last index position of the given value.
	 *
	 * @param obj The object to search for
	 * @return The last index position of the object
	 */
	public int lastIndexOf(Object obj)
	{
		// Names are unique, so the last index is the same as the first.
		return this.indexOf(obj);
	}

	/**
	 * Returns a list iterator to this collection.
	 *
	 * @return The list iterator to this collection
	 */
	public ListIterator<DataColumn> listIterator()
	{
		return _fieldList.listIterator();
	}

	/**
	 * Returns a list iterator to this collection set to start at the given position.
	 *
	 * @param pos The position to seed the iterator at
	 * @return A list iterator to this collection set to start at the given position
	 */
	public ListIterator<DataColumn> listIterator(int pos)
	{
		return _fieldList.listIterator(pos);
	}

	/**
	 * Removes a field from the list of fields collected by this row.
	 *
	 * @param field The instance of the field to remove
	 * @return The asserted statement that the field was removed
	 */
	public boolean remove(DataColumn field)
	{
		return ((field != null)
			&& (remove(field.getName()) != null));
	}

	/**
	 * Removes the specified data column at the given position.
	 *
	 * @param pos The position of the column
	 * @return The removed column
	 */
	public DataColumn remove(int pos) throws IndexOutOfBoundsException
	{
		// Remove the data column from the list
		DataColumn column = _fieldList.remove(pos);
		// Positions after the removed column shift down by one, so their map entries are rewritten
		// starting at pos.
		if (column != null)
		{
			// Remove the column reference from the map
			_fieldMap.remove(column.getName());
			// Shift the stored positions of the fields after the removed one
			for (int k = pos; k < _fieldList.size(); k++)
			{
				_fieldMap.put(_fieldList.get(k).getName(), k);
			}
			// Remove the column from this DataColumnCollection
			((DataColumnBuilder)column).setParentCollection(null);
			// Update the listeners
			_listenerList.notifyItemRemoved(column);
		}

		return column;
	}


	/**
	 * Removes a field from the list of fields collected by this row.
	 *
	 * @param obj The instance of the field to remove
	 * @return The asserted statement that the field was removed
	 */
	public boolean remove(Object obj)
	{
		boolean result = false;

		if ((obj != null) && (obj instanceof DataColumn))
		{
			result = this.remove((DataColumn)obj);
		}
		return result;
	}

	/**
	 * Removes the specified field with the given name.
	 *
	 * @param name The name of the field
	 * @return The data column that was removed; otherwise null
	 */
	public DataColumn remove(String name)
	{
		DataColumn column = null;

		// Get the index of the column by case-insensitive name
		int pos = this.indexOf(name);
		if (pos >= 0)
		{
			// Removing by name goes through removal by index so the map and parent are updated in
			// one place.
			column = this.remove(pos);
		}

		return column;
	}

	/**
	 * Removed the given field list from the row definition.
	 *
	 * @param collection The collection of fields to remove
	 * @return true if the collection shrank in size
	 */
	public boolean removeAll(Collection<?> collection)
	{
		boolean result = false;

		int prevSize = this.size();
		if (!Objects.isNullOrEmpty(collection))
		{
			for (Object obj: collection)
			{
				this.remove(obj);
			}
			result = (this.size() < prevSize);
		}

		return result;
	}

	/**
	 * Removes a listener to the collection listeners list.
	 *
	 * @param listener The listener to remove
	 */
	public void removeCollectionListener(IListListener<DataColumn> listener)
	{
		_listenerList.removeListener(listener);
	}

	/**
	 * Removes all objects from this collection except these
	 * in the given collection.
	 *
	 * @param collection The items to retain as part of this list
	 * @return True if this list changed as a result of the operations
	 */
	public boolean retainAll(Collection<?> collection)
	{
		boolean result = false;

		if (collection != null)
		{
			// Find all items to remove
			List<DataColumn> columnsToRemove = new ArrayList<DataColumn>();
			for (DataColumn next: _fieldList)
			{
				// Membership is tested with the given collection's contains, which decides which
				// equality is used.
				if (!collection.contains(next))
				{
					columnsToRemove.add(next);
				}
			}
			// Remove these items from the list and take the result
			result = this.removeAll(columnsToRemove);
		}

		return result;
	}

	/**
	 * Replacing a column by position is not supported.
	 *
	 * @param pos The position to replace
	 * @param value The field to set
	 * @throws UnsupportedOperationException Always
	 */
	public DataColumn set(int pos, DataColumn value)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Replaces the column with the given name.
	 *
	 * @param name The name of the column to replace
	 * @param column The field to set
	 * @throws ObjectNotFoundException If the field does not exist
	 * @return The element previously at the specified position
	 */
	protected DataColumn set(String name, DataColumn column)
		throws ObjectNotFoundException
	{
		DataColumn result = null;
		int index = this.indexOf(name);

		if (index < 0)
		{
			throw new ObjectNotFoundException(getFieldNotFoundExceptionString(name));
		}
		else
		{
			// The map is not updated, so the replacement column must keep the same name for
			// lookups to stay correct.
			result = _fieldList.set(index, column);
			_listenerList.notifyItemModified(column, index);
		}
		return result;
	}

	/**
	 * Returns the size of this collection.
	 *
	 * @return The size of this collection
	 */
	public int size()
	{
		return _fieldList.size();
	}

	/**
	 * Returns a collection-type subset of elements of this list from
	 * the given begin index to the given end index.
	 *
	 * @param beg The beginning position of the sub-set
	 * @param ending The ending position of the sub-set
	 * @return The sub-set of items in the collection to return
	 */
	public List<DataColumn> subList(int beg, int ending)
	{
		return _fieldList.subList(beg, ending);
	}

	/**
	 * @return An array of all objects in this array
	 */
	public Object[] toArray()
	{
		return _fieldList.toArray();
	}

	/**
	 * Returns a new array with the contents of this list.
	 *
	 * @param arry The array to seed the array with
	 * @return An array of all objects in this array
	 */
	public <T> T[] toArray(T[] arry)
	{
		return _fieldList.toArray(arry);
	}

	/**
	 * Returns the field names separated by tabs.
	 */
	public String toString()
	{
		return toString("\t");
	}

	/**
	 * Returns the field names separated by the given delimiter.
	 *
	 * @param delimeter The separator placed between field names
	 */
	public String toString(String delimeter)
	{
		int size = _fieldList.size();
		StringBuilder builder = new StringBuilder();

		if (size > 0)
		{
			int k = 0;
			// The loop stops before the last name so the delimiter appears only between names,
			// e.g. "A\tB\tC".
			for (k = 0; k < (size - 1); k++)
			{
				builder.append(this.get(k).getName());
				builder.append(delimeter);
			}
			builder.append(this.get(k).getName());
		}

		return builder.toString();
	}
}
