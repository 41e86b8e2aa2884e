package com.lorvadex.device.database.builders;

/**
 * Describes various join operators that can be used in joining data sources.
 */
public enum JoinOperators {
	/**
	 * The empty value is never written out. Implicit sources are separated by commas and get no ON
	 * clause.
	 */
	Implicit(""),
	Cross("cross join"),
	Inner("inner join"),
	LeftOuter("left outer join");

	private String _value;

	private JoinOperators(String value) {
		_value = value;
	}

	/**
	 * Gets the string equivalent of the enumerated value.
	 *
	 * @return The string equivalent of the enumerated value.
	 */
	public String getValue() {
		return _value;
	}
}
