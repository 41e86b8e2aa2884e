package com.lorvadex.utilities.data;

import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;
import com.lorvadex.utilities.data.collections.IObservableList;
import com.lorvadex.utilities.data.collections.ListListenerCollection;
import com.lorvadex.utilities.data.collections.listeners.IListListener;
import com.lorvadex.utilities.exceptions.DuplicateObjectException;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A collection for managing multiple data tables.
 */
public class DataSet implements IObservableList<DataTable>
{
	// Local Declarations

	private static final String DUPLICATE_TABLE_EXCEPTION = "Table '%s' already exists in this DataSet";
	private static final String NULL_TABLE_EXCEPTION = "Cannot add a null DataTable to this DataSet";
	private static final String TABLE_NOT_FOUND_EXCEPTION = "Table '%s' does not exist in this DataSet";

	/**
	 * Tables in insertion order; this list is the source of truth for positions, and _tableMap
	 * must mirror it.
	 */
	private final List<DataTable> _tableList;
	/**
	 * Maps each table name, ignoring case, to its position in _tableList; every add or remove that
	 * shifts positions must rewrite the entries after the change.
	 */
	private final CaseInsensitiveMap<Integer> _tableMap;
	/**
	 * Listeners are told of additions, removals and replacements through this collection.
	 */
	private final ListListenerCollection<DataTable> _listenerList;
	private String _setName;

	// Constructors

	/**
	 * Instantiates a new instance of <b>DataSet</b> with its
	 * <b>Name</b> property set to an empty string and no
	 * <b>DataTable</b>s.
	 */
	public DataSet()
	{
		// Both collections start empty so the name map and the list stay in step from the first
		// add.
		this._tableList = new ArrayList<>();
		this._tableMap = new CaseInsensitiveMap<Integer>();
		this._listenerList = new ListListenerCollection<DataTable>();
		// The set name is never null; setName also turns null into an empty string.
		this._setName = "";
	}

	/**
	 * Instantiates a new instance of <b>DataSet</b> with its
	 * <b>Name</b> property set to an empty string and containing
	 * the values copied over from the <paramref name="collection"/>
	 * parameter in the order that they appear.
	 *
	 * @param collection The collection of <b>DataTable</b>s to copy
	 * into this new <b>DataSet</b> instance.
	 * @throws IllegalArgumentException An element of the <paramref name="collection"/>
	 * parameter is null or has the same <b>Name</b> property value as another element of the
	 * <paramref name="collection"/> parameter.
	 */
	public DataSet(Collection<? extends DataTable> collection)
	{
		// Runs the default constructor first so the collections exist before addAll touches them.
		this();

		// A null or duplicate element throws partway through, leaving the elements before it
		// already added.
		this.addAll(collection);
	}

	/**
	 * Instantiates a new instance of <b>DataSet</b> with its
	 * <b>Name</b> property set to the value provided and no
	 * <b>DataTable</b>s.
	 *
	 * @param name The value to which the new instance's <b>Name</b>
	 * property should be set.
	 */
	public DataSet(String name)
	{
		this();

		// A null name is stored as an empty string.
		this.setName(name);
	}

	// Collection Manipulation

	/**
	 * @see java.util.List#add(Object)
	 */
	public boolean add(DataTable table) throws IllegalArgumentException
	{
		// The table must not be null

		if(table == null)
		{
			// Rejected before naming so no generated name is wasted on a null table.
			throw new IllegalArgumentException(NULL_TABLE_EXCEPTION);
		}

		// If the table name is not already set, generate the standardized table name

		if(Strings.isNullOrEmpty(table.getName()))
		{
			// A nameless table gets a generated name built from the current size, for example
			// "TABLE2" when two tables are already present.
			try
			{
				// Get the next standard table name

				int nextTableIndex = this.size();

				// If this table has no parent, setName does not check for duplicates, so the
				// generated name can still collide; the contains check below catches that case.
				table.setName(String.format(DataTable.BASE_TABLE_NAME_FORMAT_STRING, nextTableIndex));
			}
			catch(DuplicateObjectException error)
			{
				// Suppress: This state should never happen

				;
			}
		}

		// This list must not already contain an equivalent table

		if(this.contains(table))
		{
			// Names compare without regard to case, so "Orders" and "ORDERS" count as duplicates.
			throw new IllegalArgumentException(this.getDuplicateTableExceptionString(table.getName()));
		}

		// Add the table

		int arrayIndex = this.size();
		// The position is read before the add, so it equals the new element's index at the end of
		// the list.
		boolean modified = this._tableList.add(table);

		// Add the table to the map

		this._tableMap.put(table.getName(), arrayIndex);

		// Assign the table to this instance

		table.addToSet(this);

		// Notify listeners about the addition

		this._listenerList.notifyItemAdded(table, arrayIndex);

		// Return the value for this operation

		return modified;
	}

	/**
	 * @see java.util.List#add(int, Object)
	 */
	public void add(int index, DataTable table) throws IllegalArgumentException, IndexOutOfBoundsException
	{
		// The table must not be null

		if(table == null)
		{
			// Unlike add(DataTable), this overload does not generate a name for an unnamed table.
			throw new IllegalArgumentException(NULL_TABLE_EXCEPTION);
		}

		// This list must not already contain an equivalent table

		if(this.contains(table))
		{
			// Duplicate detection is by name through the case-insensitive map, not by equals.
			throw new IllegalArgumentException(this.getDuplicateTableExceptionString(table.getName()));
		}

		// Add the table to the collection

		this._tableList.add(index, table);

		// Add the table to the map

		this._tableMap.put(table.getName(), index);

		// Shift the mapped indexes of the tables that follow the inserted one

		for(int i = index + 1; i < this._tableList.size(); ++i)
		{
			// Every later table moved up by one, so its mapped position is rewritten; inserting at
			// 1 into [A, B, C] maps B to 2 and C to 3.
			this._tableMap.put(this._tableList.get(i).getName(), i);
		}

		// Assign the table to this instance

		table.addToSet(this);

		// Notify listeners about the addition

		this._listenerList.notifyItemAdded(table, index);
	}

	/**
	 * Adds a <b>DataTable</b> with its <b>Name</b> property set to the value
	 * of the <paramref name="name"/> parameter.
	 *
	 * @param name The name to give the new table.
	 * @throws DuplicateObjectException This set already contains a table with the same name as
	 * the name of the new table.
	 * @throws IllegalArgumentException A table could not be added with a name of <paramref name="name"/>.
	 */
	public void add(String name) throws IllegalArgumentException, DuplicateObjectException
	{
		// An empty or null name receives a generated name inside add(DataTable).
		this.add(new DataTable(name));
	}

	/**
	 * Adds the <b>DataTable</b> values of <paramref name="collection"/> to the end of
	 * the current <b>DataSet</b> instance in the order that they appear within the
	 * <paramref name="collection"/> parameter.
	 *
	 * @param collection The collection to copy from.
	 * @return True if any changes were made to the current collection of tables in this
	 * instance.
	 */
	public boolean addAll(Collection<? extends DataTable> collection)
	{
		// If the collection is null or empty, we are done

		if(Objects.isNullOrEmpty(collection))
		{
			// A null or empty collection is a no-op rather than an error.
			return false;
		}

		// Add all items in the collection

		boolean result = false;
		// The result compares size before and after the loop rather than trusting each add's
		// return value.
		int size = this.size();

		for(DataTable table : collection)
		{
			// A duplicate or null element throws here and stops the loop with earlier elements
			// kept.
			this.add(table);
		}

		// This method returns true of any changes were made

		if(this.size() > size)
		{
			result = true;
		}

		// Return the result of this operation

		return result;
	}

	/**
	 * @see java.util.List#addAll(int, Collection)
	 */
	public boolean addAll(int index, Collection<? extends DataTable> collection) throws IndexOutOfBoundsException
	{
		// If the collection is null or empty, we are done

		if(Objects.isNullOrEmpty(collection))
		{
			return false;
		}

		// Add all items in the collection

		boolean result = false;
		// Size before the whole batch, compared afterwards to decide the return value.
		int size = this.size();

		for(DataTable table : collection)
		{
			// Size before this one insertion, used to decide whether to move the insertion point.
			int nestedSize = this.size();

			// Elements keep their source order because the index only advances after a successful
			// insert.
			this.add(index, table);

			if(this.size() > nestedSize)
			{
				// The next element goes after the one just inserted; inserting [X, Y] at 0 gives
				// [X, Y, ...].
				++index;
			}
		}

		// This method returns true of any changes were made

		if(this.size() > size)
		{
			result = true;
		}

		// Return the result of this operation

		return result;
	}

	// Event Handling

	/**
	 * @see IObservableList#addCollectionListener(IListListener)
	 */
	public void addCollectionListener(IListListener<DataTable> listener)
	{
		// Listeners receive the add, remove and modify notifications sent by this set.
		this._listenerList.addListener(listener);
	}

	/**
	 * @see java.util.List#clear()
	 */
	public void clear()
	{
		// Both the list and the name map are emptied together so lookups stay consistent;
		// listeners are not notified here.
		this._tableList.clear();
		this._tableMap.clear();
	}

	/**
	 * @see java.util.List#contains(Object)
	 */
	public boolean contains(Object obj)
	{
		// A non-null DataTable instance must be provided
		// for this method to return true

		if(obj == null || !(obj instanceof DataTable))
		{
			// Anything other than a non-null DataTable is never contained.
			return false;
		}

		// Determine whether or not the DataTable exists in this instance

		return this.contains(((DataTable) obj).getName());
	}

	/**
	 * Tests to determine if any <b>DataTable</b> instance
	 * within this collection has a <b>Name</b> property value
	 * that matches the string value provided.
	 *
	 * @param name The value to search for within the <b>Name</b>
	 * property among all <b>DataTable</b>s in this collection.
	 * @return True if any <b>DataTable</b> within this collection
	 * matches the criteria; false if no such <b>DataTable</b>
	 * could be found.
	 */
	public boolean contains(String name)
	{
		boolean result = false;

		// Null or empty names never match, even though the map might hold such a key.
		if(!Strings.isNullOrEmpty(name))
		{
			// Lookup ignores case through the map.
			result = this._tableMap.containsKey(name);
		}

		return result;
	}

	/**
	 * @see java.util.List#containsAll(Collection)
	 */
	public boolean containsAll(Collection<?> collection)
	{
		if(collection != null)
		{
			// Each element is checked by name, so a DataTable with a matching name counts even if
			// its contents differ.
			for(Object table : collection)
			{
				if(!this.contains(table))
				{
					return false;
				}
			}

			// An empty, non-null collection is contained.
			return true;
		}

		// A null collection is never contained.
		return false;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other)
	{
		// Compare the instances

		if(this == other)
		{
			return true;
		}

		// Cannot be null

		if(other == null)
		{
			return false;
		}

		// Must be the same type

		if(this.getClass() != other.getClass())
		{
			return false;
		}

		// Compare internal values

		DataSet set = (DataSet) other;

		// Compares the list, the name map and the set name; listeners are not part of equality.
		if(this._tableList == null)
		{
			if(set._tableList != null)
			{
				return false;
			}
		}
		else if(!this._tableList.equals(set._tableList))
		{
			return false;
		}

		if(this._tableMap == null)
		{
			if(set._tableMap != null)
			{
				return false;
			}
		}
		else if(!this._tableMap.equals(set._tableMap))
		{
			return false;
		}

		if(this._setName == null)
		{
			if(set._setName != null)
			{
				return false;
			}
		}
		else if(!this._setName.equals(set._setName))
		{
			return false;
		}

		return true;
	}

	/**
	 * @see java.util.List#get(int)
	 */
	public DataTable get(int index) throws IndexOutOfBoundsException
	{
		// Retrieve the table by its index within this collection

		return this._tableList.get(index);
	}

	/**
	 * Retrieves the <b>DataTable</b> instance contained
	 * within this collection that has a <b>Name</b> value that
	 * matches the provided <paramref name="name"/>.
	 *
	 * @param name The value to search for within the <b>Name</b>
	 * property of the <b>DataTable</b> instances contained within
	 * this collection to find a match.
	 * @return The requested <b>DataTable</b> instance.
	 * @throws ObjectNotFoundException A <b>DataTable</b> instance
	 * contained within this collection could not be found that has
	 * a <b>Name</b> property value of <paramref name="name"/>.
	 */
	public DataTable get(String name) throws ObjectNotFoundException
	{
		// See if a table exists with the name provided

		int index = this.indexOf(name);

		if(index < 0)
		{
			throw new ObjectNotFoundException(this.getTableNotFoundExceptionString(name));
		}

		// The index comes from the name map, so it is valid only while the map mirrors the list.
		return this._tableList.get(index);
	}

	// Helper Methods

	/**
	 * Gets an error message indicating that a table
	 * with the same name already exists in this collection.
	 *
	 * @param tableName The name of the table that compromises
	 * the duplicate object.
	 */
	private String getDuplicateTableExceptionString(String tableName) throws IllegalArgumentException
	{
		// Formats the duplicate-name message with the table name inserted.
		return String.format(DUPLICATE_TABLE_EXCEPTION, tableName);
	}

	/**
	 * Gets or sets the name of this set.  This
	 * property is used when the set is included
	 * as part of a collection of <b>DataSet</b>
	 * instances.
	 */
	public String getName()
	{
		return this._setName;
	}

	/**
	 * Gets an array of all table names contained this <b>DataSet</b> instance.
	 */
	public String[] getTableNames()
	{
		String[] names = new String[this.size()];
		// Names come from the map's key set, so their order follows the map, not the table
		// positions.
		Iterator<CaseInsensitiveString> iterator = this._tableMap.keySet().iterator();
		int i = 0;

		while(iterator.hasNext())
		{
			// Each case-insensitive key is turned back into plain text with toString.
			names[i] = iterator.next().toString();
			++i;
		}

		return names;
	}

	/**
	 * Gets an error message indicating that a table
	 * could not be found by the name provided.
	 *
	 * @param tableName The name of the table that could not
	 * be found.
	 */
	private String getTableNotFoundExceptionString(String tableName) throws IllegalArgumentException
	{
		// Formats the not-found message with the table name inserted.
		return String.format(TABLE_NOT_FOUND_EXCEPTION, tableName);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		int hashCode = 1;

		// Uses the same three fields as equals, so equal sets hash equally.
		hashCode = 31 * hashCode + (this._tableList == null ? 0 : this._tableList.hashCode());
		hashCode = 31 * hashCode + (this._tableMap == null ? 0 : this._tableMap.hashCode());
		hashCode = 31 * hashCode + (this._setName == null ? 0 : this._setName.hashCode());

		return hashCode;
	}

	/**
	 * Gets the index of the <b>DataTable</b> instance
	 * based on the <b>Name</b> property of the <paramref name="table"/>
	 * parameter.
	 *
	 * @param table The <b>DataTable</b> instance to locate
	 * within this collection.
	 * @return The index of the first table in this collection that
	 * has the same <b>Name</b> property value as the <paramref name="table"/>
	 * parameter; -1 if no such value could be found.
	 */
	public int indexOf(DataTable table)
	{
		if(table != null)
		{
			// Lookup is by name only, ignoring case.
			return this.indexOf(table.getName());
		}

		// A null table is never found.
		return -1;
	}

	/**
	 * @see java.util.List#indexOf(Object)
	 */
	public int indexOf(Object obj)
	{
		// A non-null DataTable instance must be provided
		// for this method to return a value != -1

		if(obj == null || !(obj instanceof DataTable))
		{
			// Anything other than a non-null DataTable returns -1.
			return -1;
		}

		// Retrieve the index of the object

		return this.indexOf((DataTable) obj);
	}

	/**
	 * Gets the index of the <b>DataTable</b> instance
	 * based on the <b>Name</b> property of the <paramref name="name"/>
	 * parameter.
	 *
	 * @param name The value to search for within the <b>Name</b>
	 * property of each <b>DataTable</b> instance within this collection.
	 * @return The index of the first table in this collection that
	 * has a <b>Name</b> property value equivalent to the value of
	 * the <paramref name="name"/> parameter; -1 if no such
	 * <b>DataTable</b> could be found.
	 */
	public int indexOf(String name)
	{
		int index = -1;

		if(!Strings.isNullOrEmpty(name))
		{
			// The map gives the position directly, so the lookup does not scan the list.
			Integer arrayIndex = this._tableMap.get(name);

			if(arrayIndex != null)
			{
				// Unboxes the stored position; a missing key keeps the -1 result.
				index = arrayIndex;
			}
		}

		return index;
	}

	/**
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty()
	{
		// Check the inner collection for emptiness

		return this._tableList.isEmpty();
	}

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<DataTable> iterator()
	{
		// The underlying collection handles iteration

		return this._tableList.iterator();
	}

	/**
	 * @see java.util.List#lastIndexOf(Object)
	 */
	public int lastIndexOf(Object obj)
	{
		// Redirect to the indexOf method

		return this.indexOf(obj);
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<DataTable> listIterator()
	{
		// Changes through this iterator bypass the name map and listeners, which would leave the
		// map out of step.
		return this._tableList.listIterator();
	}

	/**
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<DataTable> listIterator(int index)
	{
		// The same rule as listIterator(): changes made through this iterator skip the map and
		// listeners.
		return this._tableList.listIterator(index);
	}

	// Remove Methods

	/**
	 * Removes the specified <b>DataTable</b> instance from this collection
	 * based on its <b>Name</b> property.
	 *
	 * @param table The <b>DataTable</b> instance to remove.
	 * @return True if the specified table was removed; false if no such table
	 * could be found.
	 */
	public boolean remove(DataTable table)
	{
		// Must be a valid object

		if(table == null)
		{
			// A null table is never removed.
			return false;
		}

		// Try to remove the table

		return this.remove(table.getName()) != null;
	}

	/**
	 * @throws IndexOutOfBoundsException
	 * @see java.util.List#remove(int)
	 */
	public DataTable remove(int index) throws IndexOutOfBoundsException
	{
		// Remove the item from this collection

		DataTable table = this._tableList.remove(index);

		// ArrayList.remove(int) throws for an invalid index rather than returning null.
		if(table != null)
		{
			// Remove the item from the map

			this._tableMap.remove(table.getName());

			// Shift the mapped indexes of the tables that followed the removed one

			for(int i = index; i < this._tableList.size(); ++i)
			{
				// Every later table moved down one place; removing index 0 from [A, B, C] maps B
				// to 0 and C to 1.
				this._tableMap.put(this._tableList.get(i).getName(), i);
			}

			// Notify listeners of the removal

			this._listenerList.notifyItemRemoved(table);
		}

		// Return the removed table

		return table;
	}

	/**
	 * @see java.util.List#remove(Object)
	 */
	public boolean remove(Object obj)
	{
		// Must be a valid object

		if(obj != null && obj instanceof DataTable)
		{
			// The cast is checked by the instanceof test just above.
			return this.remove((DataTable) obj);
		}

		return false;
	}

	/**
	 * Removes the <b>DataTable</b> instance contained
	 * within this collection that has a <b>Name</b> value that
	 * matches the provided <paramref name="name"/>.
	 *
	 * @param name The value to search for within the <b>Name</b>
	 * property of the <b>DataTable</b> instances contained within
	 * this collection to remove.
	 * @return A reference to the removed <b>DataTable</b> instance;
	 * null if no matching <b>DataTable</b> instance could be found.
	 */
	public DataTable remove(String name)
	{
		int tableIndex = this.indexOf(name);

		if(tableIndex >= 0)
		{
			// The remove(int) overload updates the map and notifies listeners.
			return this.remove(tableIndex);
		}

		return null;
	}

	/**
	 * @see java.util.List#removeAll(Collection)
	 */
	public boolean removeAll(Collection<?> collection)
	{
		// If the collection is null or empty, we are done

		if(Objects.isNullOrEmpty(collection))
		{
			// A null or empty collection removes nothing and returns false.
			return false;
		}

		// Remove all items in the collection

		boolean result = false;
		int size = this.size();

		for(Object item : collection)
		{
			// Items that are not tables, or are not present, are skipped without error.
			this.remove(item);
		}

		// This method returns true of any changes were made

		if(this.size() < size)
		{
			// Returns true when at least one table was removed.
			result = true;
		}

		// Return the result of this operation

		return result;
	}

	/**
	 * @see com.lorvadex.utilities.data.collections.IObservableList#removeCollectionListener(com.lorvadex.utilities.data.collections.listeners.IListListener)
	 */
	public void removeCollectionListener(IListListener<DataTable> listener)
	{
		// Stops the listener receiving further add, remove and modify notifications.
		this._listenerList.removeListener(listener);
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> collection)
	{
		// If the collection parameter is null, then we are done

		if(collection == null)
		{
			// A null collection leaves the set unchanged and returns false.
			return false;
		}

		// Get all elements in this collection that are not
		// in the collection parameter

		List<DataTable> elementsToRemove = new ArrayList<DataTable>();

		// Removals are collected first so the list is not changed while it is being iterated.
		for(DataTable element : this._tableList)
		{
			// Uses the argument's own contains, so retention follows its equals, while removal
			// below goes by name.
			if(!collection.contains(element))
			{
				// Tables the argument does not contain are marked for removal.
				elementsToRemove.add(element);
			}
		}

		// Remove all of the elements in the removal list from this collection

		boolean result = this.removeAll(elementsToRemove);

		// True only if at least one table was removed.
		return result;
	}

	/**
	 * This method is not supported by the <b>DataSet</b> class or
	 * any class that inherits from <b>DataSet</b>.
	 *
	 * @throws UnsupportedOperationException This method is not supported.
	 * @see java.util.List#set(int, Object)
	 */
	public DataTable set(int index, DataTable element)
	{
		// This operation is not supported

		throw new UnsupportedOperationException();
	}

	/**
	 * An internal method used to replace the table that
	 * has the given name within this collection.
	 *
	 * @param tableName The name of the table to replace.
	 * @param table The new table.
	 */
	protected DataTable set(String tableName, DataTable table) throws ObjectNotFoundException
	{
		// Ensure that the current table exists

		int index = this.indexOf(tableName);

		if(index < 0)
		{
			// Unknown names throw rather than returning null, unlike remove(String).
			throw new ObjectNotFoundException(this.getTableNotFoundExceptionString(tableName));
		}

		// Set the value

		DataTable original = this._tableList.set(index, table);

		// Replace the mapped name with the new table's name

		this._tableMap.remove(tableName);
		this._tableMap.put(table.getName(), index);

		// Notify listeners about the change

		this._listenerList.notifyItemModified(table, index);

		// Return the original item at this index

		return original;
	}

	/**
	 * Gets or sets the name of this set.  This
	 * property is used when the set is included
	 * as part of a collection of <b>DataSet</b>
	 * instances.
	 *
	 * @param name The new name for this set.
	 */
	public void setName(String name)
	{
		// If the provided name is null, we are done

		if(name == null)
		{
			// Null is stored as an empty string so getName never returns null.
			this._setName = "";
			return;
		}

		// Assign the name

		this._setName = name;
	}

	/**
	 * @see java.util.List#size()
	 */
	public int size()
	{
		// The size of the array is used to determine size

		return this._tableList.size();
	}

	/**
	 * @see java.util.List#subList(int, int)
	 */
	public List<DataTable> subList(int startIndex, int endIndex)
	{
		// The view writes through to the list without updating the name map or listeners.
		return this._tableList.subList(startIndex, endIndex);
	}

	/**
	 * @see java.util.List#toArray()
	 */
	public Object[] toArray()
	{
		// Array of the tables in list order.
		return this._tableList.toArray();
	}

	/**
	 * @see java.util.List#toArray(Object[])
	 */
	public <T> T[] toArray(T[] array)
	{
		// Follows List.toArray(T[]): the given array is filled if it is large enough.
		return this._tableList.toArray(array);
	}

	/**
	 * Converts the <b>DataSet</b> instance to its <b>BasicSet</b>
	 * equivalent for use in data transport scenarios.
	 *
	 * @return A <b>BasicSet</b> complement to this <b>DataSet</b>
	 * instance.
	 */
	public BasicSet toBasicSet()
	{
		// Tables are converted in list order so the copy keeps their positions.
		BasicSet set = new BasicSet(this._setName);

		for(DataTable table : this._tableList)
		{
			// Each table is converted into its plain form for transport.
			set.Tables.add(table.toBasicTable());
		}

		return set;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Tables are separated by a blank line, with no trailing separator after the last.
		int size = this.size();
		StringBuilder builder = new StringBuilder();
		int index;

		if(size > 0)
		{
			// All tables but the last are followed by two newlines; the loop leaves index at size
			// - 1.
			for(index = 0; index < size - 1; ++index)
			{
				builder.append(get(index).getName()).append(": ").append(Strings.NEW_LINE);
				builder.append(get(index).toString()).append(Strings.repeat(Strings.NEW_LINE, 2));
			}

			// The last table is written without the trailing blank lines.
			builder.append(get(index).getName()).append(": ").append(Strings.NEW_LINE);
			builder.append(get(index).toString());
		}

		// An empty set produces an empty string.
		return builder.toString();
	}

	/**
	 * Creates a new instance of the <b>DataSet</b> class
	 * from an existing <b>BasicSet</b> instance.
	 *
	 * @param set The <b>BasicSet</b> instance to use as the source of this new
	 * <b>DataSet</b> instance.
	 * @return A new <b>DataSet</b> instance with its underlying collection of
	 * <b>DataTable</b>s populated by the information from the <paramref name="set"/>
	 * parameter.
	 * @throws IOException Failed to read type information.
	 * @throws ParseException Failed to parse a string based on <paramref name="type"/>.
	 * @throws TypeMismatchException A <paramref name="value"/> could not be matched to
	 * the underlying <paramref name="type"/>.
	 * @throws InitializationException The current system is not configured properly
	 * to support using this method.
	 * @throws NullPointerException One or more arguments are null.
	 * @throws IllegalArgumentException One or more arguments are incompatible.
	 * @throws DuplicateObjectException Failed to add all or part of the information in the
	 * <paramref name="set"/> to the current <b>DataSet</b> instance because of naming
	 * conflicts.
	 */
	public static DataSet createFromBasicSet(BasicSet set) throws DuplicateObjectException, NullPointerException,
	IndexOutOfBoundsException, IllegalArgumentException, InitializationException, TypeMismatchException,
	ParseException, IOException
	{
		// A null source yields an empty, unnamed set instead of throwing.
		DataSet result = new DataSet();

		if(set != null)
		{
			// A null name becomes an empty string inside setName.
			result.setName(set.Name);

			for(BasicTable table : set.Tables)
			{
				// Tables go through add, so duplicate names throw IllegalArgumentException here.
				result.add(DataTable.createFromBasicTable(table));
			}
		}

		return result;
	}
}
