package com.lorvadex.utilities.data;

/**
 * Plain data holder for a column's name and type; fields are public and unchecked, so either may
 * be set to null after construction.
 */
public class BasicColumn {
	/**
	 * Name of the column.
	 */
	public String Name;
	/**
	 * Type of the column.
	 */
	public String Type;
	
	/**
	 * Initializes a new {@link BasicColumn} class.
	 */
	public BasicColumn() {
		this.Name = "";
		this.Type = "";
	}
	/**
	 * Initializes a new {@link BasicColumn} with the specified values.
	 * @param name Name of the column.
	 * @param type Type of the column.
	 */
	public BasicColumn(final String name, final String type) {
		this.Name = name;
		this.Type = type;
	}
}
