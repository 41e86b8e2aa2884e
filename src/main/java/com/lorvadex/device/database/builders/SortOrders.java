package com.lorvadex.device.database.builders;

/**
 * Describes sort order directions.
 */
public enum SortOrders {
	/**
	 * The value is appended after the sort expression, separated by a space.
	 */
	Ascending("asc"),
	Descending("desc");

	private String _value;

	private SortOrders(String value) {
		_value = value;
	}

	/**
	 * Gets the string value of the sort order.
	 *
	 * @return The string value of the sort order.
	 */
	public String getValue() {
		return _value;
	}
}
