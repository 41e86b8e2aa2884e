package com.lorvadex.utilities.data;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

import java.util.ArrayList;
import java.util.List;

public class BasicTable {
	/**
	 * Name of the table.
	 */
	public String Name;
	/**
	 * Collection of column definitions composing the table.
	 */
	public List<BasicColumn> Columns;
	/**
	 * Collection of rows composing the table.
	 */
	public List<BasicRow> Rows;
	
	/**
	 * Initializes a new {@link BasicTable} class.
	 */
	public BasicTable() {
		this.Name = "";
		this.Columns = new ArrayList<BasicColumn>();
		this.Rows = new ArrayList<BasicRow>();
	}
	
	/**
	 * Initializes a new {@link BasicTable} class.
	 */
	public BasicTable(final String name) {
		this();
		this.Name = name;
	}
	
	/**
	 * Keys come from Columns by position, so Columns must have at least as many entries as the row
	 * has values; a duplicate column name keeps only the last value.
	 */
	public CaseInsensitiveMap<Object> getRowMap(int rowIndex){
		CaseInsensitiveMap<Object> map = new CaseInsensitiveMap<Object>();
		BasicRow row = this.Rows.get(rowIndex);
		int rowSize = row.Values.size();
		for(int i = 0; i < rowSize; ++i) {
			map.put(this.Columns.get(i).Name, row.Values.get(i));
		}
		return map;
	}
}
