package com.lorvadex.utilities.data.builders;

import com.lorvadex.utilities.data.DataRow;
import com.lorvadex.utilities.data.DataTable;
import com.lorvadex.utilities.exceptions.InitializationException;
import com.lorvadex.utilities.exceptions.ParseException;
import com.lorvadex.utilities.exceptions.TypeMismatchException;

import java.io.IOException;

/**
 * A DataRow class intended to be used by the DataTable class to
 * expose the Build method to existing classes.
 *
 */
public class DataRowBuilder extends DataRow
{
	/**
	 * Creates a new data row builder using the parent table to
	 * generate the field structure.
	 *
	 * @param table The table to use when generating the data row
	 * @throws NullPointerException If the table is null
	 */
	public DataRowBuilder(DataTable table) throws NullPointerException
	{
		// Field structure comes from the table passed in; no row data is built until build() is
		// called.
		super(table);
	}

	/**
	 * Creates the single data row.
	 */
	public DataRow build() throws InitializationException, IllegalArgumentException,
		TypeMismatchException, ParseException, IOException
	{
		// The row is filled in place, and the same instance is returned, so the builder and the
		// result are one object.
		super.buildRow();
		return this;
	}
}
