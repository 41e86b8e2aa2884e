/*
 * Checks that a DataRow converts text to its field's type, keeps its old value when the text does
 * not parse, and shares its fields with the table's column list.
 */
package com.lorvadex.utilities.data;

import com.lorvadex.utilities.data.types.FieldType;
import com.lorvadex.utilities.exceptions.ParseException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class DataRowTest {

	@Test
	public void setValueConvertsTextToTheFieldTypeAndRejectsBadText() throws Exception {
		DataTable table = new DataTable();
		table.addField("active", FieldType.Boolean);
		table.addField("count", FieldType.Integer);
		DataRow row = table.newRow();

		// Provider columns arrive as text and are stored as the field's type.
		row.setValue("active", "1");
		row.setValue("count", "42");
		assertEquals(Boolean.TRUE, row.getValue("active"));
		// The text 42 is stored as an Integer, so it equals the boxed 42.
		assertEquals(42, row.getValue("count"));

		try {
			row.setValue("count", "forty-two");
			fail("bad text was stored");
		} catch (ParseException expected) {
			// A ParseException leaves the earlier value in place.
			assertEquals(42, row.getValue("count"));
		}
	}

	@Test
	public void clearingTheColumnsEmptiesTheRows() throws Exception {
		DataTable table = new DataTable();
		table.addField("count", FieldType.Integer);
		DataRow row = table.newRow();

		// The row reads its fields from the table's columns, so clearing them leaves it with none.
		table.getColumns().clear();

		assertEquals(0, row.getFieldCount());
	}
}
