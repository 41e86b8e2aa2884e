package com.lorvadex.device.database.builders;

/**
 * Describes boolean operators.
 */
public enum BooleanOperators {
	/**
	 * The text is placed between conditions with a space on each side.
	 */
	And("and"),
	Or("or");

	private String _value;

	private BooleanOperators(String value) {
		_value = value;
	}

	/**
	 * Gets the string value of the operator.
	 *
	 * @return The string value of the operator.
	 */
	public String getValue() {
		return _value;
	}
}
