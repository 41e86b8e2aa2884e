package com.lorvadex.utilities.data;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.builders.DataRowBuilder;
import com.lorvadex.utilities.data.collections.DataColumnCollection;
import com.lorvadex.utilities.data.collections.DataRowCollection;
import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.exceptions.DuplicateObjectException;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ObjectNotFoundException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;

import java.io.IOException;

/**
 * A representation of a single table of data.  {@linkplain DataTable}s are
 * used to store data in cells at individual row and column locations within
 * the table.  The table name is required to be unique within the parent set
 * or to have no parent set.
 */
public class DataTable
{
	/**
	 * The default string value that should be used when formatting
	 * the name of a {@link DataTable} without a name supplied.  This
	 * string should be represented in a format that has {@code %d} at
	 * its end to accommodate the {@link DataSet#size()} at the time
	 * the name is generated.
	 */
	public static final String BASE_TABLE_NAME_FORMAT_STRING = "TABLE%d";

	// Constants

	private static final String NULL_TABLE_SOURCE_EXCEPTION = "The source DataTable cannot be null";

	/**
	 * Thrown by setName when the parent already holds a table with the requested name.
	 */
	private static final String PARENT_CONTAINS_TABLE_NAME_EXCEPTION = "A table with the same name already exists in the parent collection";

	// Private Fields

	private final DataColumnCollection _fieldList;

	/**
	 * Column and row collections are created with this table as their owner.
	 */
	private final DataRowCollection _rowList;

	private String _tableName;
	/**
	 * Null while the table belongs to no set; the name-uniqueness check in setName applies only
	 * when this is set.
	 */
	private DataSet _parent;

	// Constructors

	/**
	 * Creates a new instance of {@link DataTable}
	 * set up with default values.
	 */
	public DataTable()
	{
		// Collections start empty and bound to this table.
		this._fieldList = new DataColumnCollection(this);
		this._rowList = new DataRowCollection(this);
		// The name starts empty, which makes DataSet.add generate one.
		this._tableName = "";
		// No parent by default, so setName does not check names against any set.
		this._parent = null;
	}

	/**
	 * Instantiates a new instance of {@link DataTable} to use
	 * as a copy from an existing instance using the values from
	 * the <b>original</b> instance.  The <b>original</b> instance
	 * will incur no changes to its values.
	 *
	 * @param original The source data table to use when constructing
	 * this data table.
	 * @param set The set of which the table being constructed will
	 * become an immediate child.
	 * @throws DuplicateObjectException Failed to name the resulting
	 * {@link DataTable} due to a name conflict.
	 * @throws IllegalArgumentException One or more arguments of
	 * the <b>original</b> parameter contain values that are not
	 * acceptable by this instance.
	 * @throws NullPointerException One or more arguments of
	 * the <b>original</b> parameter are unexpectedly <c>null</c>.
	 * @see #DataTable()
	 */
	protected DataTable(DataTable original, DataSet set) throws DuplicateObjectException
	{
		// Runs the default constructor first so the collections exist before copying.
		this();

		// Set the table assignment

		this._parent = set;

		// Ensure the original is not null

		if(original == null)
		{
			// The parent is assigned before this check, but the object is never returned when it
			// throws.
			throw new IllegalArgumentException(NULL_TABLE_SOURCE_EXCEPTION);
		}

		// Assign the name property

		this.setName(original.getName());

		// Copy the original columns and rows

		this._fieldList.addAll(original.getColumns());
		// Rows are copied after the columns so they have column definitions to match against.
		this._rowList.addAll(original.getRows());
	}

	/**
	 * Instantiates a new instance of {@link DataTable}
	 * with the specified <b>name</b> value and
	 * empty internal collections.
	 *
	 * @param name The name to apply to the {@link #getName()}
	 * property of the new {@link DataTable} instance.  If the
	 * name is <c>null</c>, then it will be left as an empty
	 * string.
	 * @throws IllegalArgumentException The name value violates
	 * the rules for table names.
	 * @throws DuplicateObjectException The parent set already
	 * contains a table with the same name.
	 * @see #DataTable(String, DataSet)
	 */
	public DataTable(String name) throws IllegalArgumentException, DuplicateObjectException
	{
		// No parent, so the name is stored as given and no duplicate check happens.
		this(name, null);
	}

	/**
	 * Instantiates a new instance of {@link DataTable}
	 * with the specified <b>name</b> value and
	 * empty internal collections.  This constructor
	 * allows the caller to assign the new table to a
	 * parent set.
	 *
	 * @param name The name to apply to the {@link #getName()}
	 * property of the new {@link DataTable} instance.
	 * @param set The set that will become the <b>Parent</b> of
	 * this table.
	 * @throws IllegalArgumentException The name value violates
	 * the rules for table names.
	 * @throws DuplicateObjectException The parent set already
	 * contains a table with the same name.
	 * @see #DataTable(String)
	 */
	protected DataTable(String name, DataSet set) throws IllegalArgumentException, DuplicateObjectException
	{
		this();

		this._parent = set;
		// The parent is set first so setName checks for duplicates in that set and can generate a
		// name.
		this.setName(name);
	}

	// Public Methods

	/**
	 * @see DataColumnCollection#add(DataColumn)
	 */
	public boolean addField(DataColumn field)
	{
		// Adds a column definition to this table.
		return this._fieldList.add(field);
	}

	/**
	 * @see DataColumnCollection#add(String, FieldType)
	 */
	public boolean addField(String name, FieldType type)
	{
		// Adds a column built from a name and field type.
		return this._fieldList.add(name, type);
	}

	/**
	 * @see DataRowCollection#add(DataRow)
	 */
	public boolean addRow(DataRow row) throws IllegalArgumentException
	{
		// Adds the row to this table's row collection.
		return this._rowList.add(row);
	}

	/**
	 * Adds this {@link DataTable} instance to the provided data set
	 * if it does not already exist.  If the data set already contains
	 * a table with the same name, the set will still be assigned
	 * as the parent.
	 *
	 * @param set The parent set to insert into.
	 * @return True if the operation completes successfully either by
	 * inserting this table into the set specified or by discovering
	 * the original given the same name, in which case the {@code Parent}
	 * property will be changed to match the provided {@code set}
	 * argument; false if insertion failed.
	 * @see DataSet#add(DataTable)
	 */
	public boolean addToSet(DataSet set)
	{
		// The set may already contain an equivalent table

		if(set.contains(this))
		{
			// A table with the same name, ignoring case, already exists; this instance becomes a
			// child of the set without being added to it.
			this._parent = set;

			return true;
		}

		// Add the table to the set

		if(set.add(this))
		{
			// DataSet.add throws rather than returning false for a null or duplicate table, so the
			// false path below is reached only if the list add returns false.
			this._parent = set;

			return true;
		}

		return false;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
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

		DataTable table = (DataTable) other;

		// Compares columns, rows and name; the parent is not part of equality.
		if(this._fieldList == null)
		{
			if(table._fieldList != null)
			{
				return false;
			}
		}
		else if(!this._fieldList.equals(table._fieldList))
		{
			return false;
		}

		if(this._rowList == null)
		{
			if(table._rowList != null)
			{
				return false;
			}
		}
		else if(!this._rowList.equals(table._rowList))
		{
			return false;
		}

		if(this._tableName == null)
		{
			if(table._tableName != null)
			{
				return false;
			}
		}
		else if(!this._tableName.equals(table._tableName))
		{
			return false;
		}

		return true;
	}

	/**
	 * Gets the columns to include in this table.
	 */
	public DataColumnCollection getColumns()
	{
		// Returns the live collection, not a copy.
		return this._fieldList;
	}

	/**
	 * Gets or sets the name of the table.
	 */
	public String getName()
	{
		return this._tableName;
	}

	/**
	 * Gets the ordinal position of this {@link DataTable} instance within its
	 * parent {@link DataSet}.
	 *
	 * @return The index of this table within its parent set; -1 if
	 * {@link #getParentSet()} is <c>null</c> or the parent set does not
	 * contain this instance.
	 */
	public int getOrdinal() throws ObjectNotFoundException
	{
		// contains matches by name, so the ordinal can belong to a different table with the same
		// name.
		if(this._parent != null && this._parent.contains(this))
		{
			return this._parent.indexOf(this);
		}

		return -1;
	}

	/**
	 * Gets the parent {@link DataSet} instance for this instance if one exists.
	 */
	public DataSet getParentSet()
	{
		return this._parent;
	}

	/**
	 * Gets the collection of rows in this table.
	 */
	public DataRowCollection getRows()
	{
		// Returns the live collection, not a copy.
		return this._rowList;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal tables hash equally.
		final int prime = 31;
		int result = 1;

		result = (prime * result) + ((this._fieldList == null) ? 0 : this._fieldList.hashCode());
		result = (prime * result) + ((this._rowList == null) ? 0 : this._rowList.hashCode());
		result = (prime * result) + ((this._tableName == null) ? 0 : this._tableName.hashCode());

		return result;
	}

	/**
	 * Imports the values from the <paramref name="sourceRow"/> parameter
	 * to the current <b>DataTable</b> instance.
	 *
	 * @param sourceRow The source row from which the values will be copied.
	 * @return True if the row could be imported; false if no such row could be
	 * imported.
	 * @throws IOException Failed to read type information.
	 * @throws ParseException Failed to parse a string based on <paramref name="type"/>.
	 * @throws TypeMismatchException A <paramref name="value"/> could not be matched to
	 * the underlying <paramref name="type"/>.
	 * @throws InitializationException The current system is not configured properly
	 * to support using this method.
	 * @throws NullPointerException One or more values of the source row are null.
	 * @throws IllegalArgumentException One or more values of the source row have
	 * incompatible field types.
	 */
	public boolean importRow(DataRow sourceRow) throws NullPointerException, InitializationException,
	TypeMismatchException, ObjectNotFoundException, IndexOutOfBoundsException, IllegalArgumentException, ParseException, IOException
	{
		// Delegates the import to the row collection.
		return this._rowList.importRow(sourceRow);
	}

	/**
	 * Creates a new row for this table and performs initialization
	 * specific to the column definitions of this table.
	 *
	 * @return A new <b>DataRow</b> properly initialized for this table.
	 * @throws IOException Failed to read type information.
	 * @throws InitializationException The current system is not configured properly
	 * to support using this method.
	 * @throws ParseException Failed to parse a string based on <paramref name="type"/>.
	 * @throws TypeMismatchException A <paramref name="value"/> could not be matched to
	 * the underlying <paramref name="type"/>.
	 * @throws IllegalArgumentException Invalid column name.
	 * @throws NullPointerException <c>null</c> argument.
	 */
	public DataRow newRow() throws NullPointerException, InitializationException, IllegalArgumentException, TypeMismatchException, ParseException, IOException
	{
		// The builder initialises the new row from this table's column definitions.
		return new DataRowBuilder(this).build();
	}

	/**
	 * Determines whether the parent {@link DataSet} instance contains a {@link DataTable}
	 * with the same name.
	 */
	public boolean parentContainsTableName(String name)
	{
		if(this._parent != null)
		{
			// Name lookup in the parent ignores case.
			return this._parent.contains(name);
		}

		return false;
	}

	/**
	 * Removes this {@link DataTable} instance from the set of which it is
	 * assigned, if any.
	 *
	 * @see DataSet#remove(DataTable)
	 */
	public void removeFromSet()
	{
		if(this._parent != null)
		{
			// Removal is by name, so it removes whichever table in the parent shares this table's
			// name.
			this._parent.remove(this);
			this._parent = null;
		}
	}

	/**
	 * Sets the name of the table to the value of the <b>name</b> parameter.
	 *
	 * @param name The value to which the table's Name property should be set.
	 * @throws DuplicateObjectException This table is a child of a {@link DataSet}
	 * that already contains another {@link DataTable} instance with the same name
	 * as the <b>name</b> value provided as a parameter.
	 */
	public void setName(String name) throws DuplicateObjectException
	{
		if(this._parent != null)
		{
			// Generate the name if null or empty

			if(Strings.isNullOrEmpty(name))
			{
				// An empty name becomes one generated from the parent's current size, for example
				// "TABLE3" for a parent holding three tables.
				name = String.format(DataTable.BASE_TABLE_NAME_FORMAT_STRING, this._parent.size());
			}

			// Ensure that the parent does not already contain a table
			// with the same name

			if(this.parentContainsTableName(name))
			{
				throw new DuplicateObjectException(PARENT_CONTAINS_TABLE_NAME_EXCEPTION);
			}

			// Assign the name

			this._tableName = name;
		}
		else
		{
			// Assign the name

			if(name != null)
			{
				// Without a parent, a null name leaves the current name unchanged and no
				// uniqueness check is made.
				this._tableName = name;
			}
		}
	}

	/**
	 * Creates a new {@link BasicTable} instance using the contents of the
	 * current {@link DataTable} instance.
	 */
	public BasicTable toBasicTable()
	{
		// Columns are copied before rows so the plain form keeps the same layout.
		BasicTable target = new BasicTable(this._tableName);

		// Add all the columns

		for(DataColumn sourceColumn : this._fieldList)
		{
			target.Columns.add(sourceColumn.toBasicColumn());
		}

		// Add all the rows

		for(DataRow sourceRow : this._rowList)
		{
			target.Rows.add(sourceRow.toBasicRow());
		}

		return target;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Columns and rows should be printed in an easily-readable format

		return this._fieldList.toString() + Strings.NEW_LINE + this._rowList.toString();
	}

	// Static Methods

	/**
	 * Creates a new instance of the {@link DataTable} class
	 * from an existing {@link BasicTable} instance.
	 *
	 * @param source The {@link BasicTable} instance to use as
	 * the source of this new {@link DataTable} instance.
	 * @return A new {@link DataTable} instance with its underlying
	 * collection of {@link DataColumn}s and {@link DataRow}s populated
	 * by the information from the <paramref name="source"/> parameter.
	 * @throws IOException Failed to read type information.
	 * @throws ParseException Failed to parse a string based on <c>type</c>.
	 * @throws TypeMismatchException A <c>value</c> could not be matched to
	 * the underlying <c>type</c>.
	 * @throws InitializationException The current system is not configured properly
	 * to support using this method.
	 * @throws NullPointerException One or more arguments are null.
	 * @throws IllegalArgumentException One or more arguments are incompatible.
	 * @throws DuplicateObjectException Failed to add all or part of the information in the
	 * <c>source</c> to the current {@link DataTable} instance because of naming
	 * conflicts.
	 */
	public static DataTable createFromBasicTable(BasicTable source) throws DuplicateObjectException, NullPointerException,
	IndexOutOfBoundsException, IllegalArgumentException, InitializationException, TypeMismatchException,
	ParseException, IOException
	{
		// The table has no parent, so setName below does no duplicate check.
		DataTable target = new DataTable();

		if(source != null)
		{
			// Assign the name

			target.setName(source.Name);

			// Add the columns

			for(BasicColumn column : source.Columns)
			{
				// Column types are stored as text in the plain form and parsed back into field
				// types here.
				target.getColumns().add(column.Name, FieldType.parseType(column.Type));
			}

			// Add the rows

			for(BasicRow row : source.Rows)
			{
				// Each row is added as an array of its values in column order.
				target.getRows().add(row.Values.toArray());
			}
		}

		return target;
	}
}
