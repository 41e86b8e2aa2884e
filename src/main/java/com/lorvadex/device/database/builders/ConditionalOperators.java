package com.lorvadex.device.database.builders;

/**
 * Describes the conditional operators that can be used in a where/having/on expression.
 */
public enum ConditionalOperators {
	Between("between"),
	/**
	 * These values are written into the SQL text between the expression and the value exactly as
	 * given.
	 */
	Equal("="),
	Exists("exists"),
	GreaterThan(">"),
	GreaterThanOrEqual(">="),
	In("in"),
	IsNotNull("is not null"),
	IsNull("is null"),
	LessThan("<"),
	LessThanOrEqual("<="),
	Like("like"),
	NotBetween("not between"),
	NotEqual("!="),
	NotExists("not exists"),
	/**
	 * In, NotIn, Between and NotBetween are the only operators the collection-based addCondition
	 * accepts.
	 */
	NotIn("not in"),
	NotLike("not like");

	private String _value;

	private ConditionalOperators(String value) {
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
