package com.lorvadex.utilities.data.builders;

import com.lorvadex.utilities.data.DataColumn;
import com.lorvadex.utilities.data.collections.DataColumnCollection;
import com.lorvadex.utilities.data.types.FieldType;

/**
 * A DataColumn class intended to be used by the DataTable class to
 * expose the setParent method to specific members of the utilities library.
 *
 */
public class DataColumnBuilder extends DataColumn
{
	/**
	 * Constructs a new DataColumn object.
	 *
	 * @param	name The name of the field
	 * @param	type	The type of field (e.g. STRING)
	 * @param	parentCollection The collection this column belongs to
	 */
	public DataColumnBuilder(String name, FieldType type,
		DataColumnCollection parentCollection)
	{
		// The parent is set after the superclass constructor, so the column is attached before any
		// caller can see it.
		super(name, type);
		this.setParentCollection(parentCollection);
	}

	/**
	 * Sets the parent collection of this data column.
	 *
	 * @param parentCollection The parent collection
	 */
	@Override
	public void setParentCollection(DataColumnCollection parentCollection)
	{
		// Widened to public so the collection can attach and detach columns it holds; it only
		// delegates to the superclass.
		super.setParentCollection(parentCollection);
	}
}
