package com.lorvadex.utilities.data.types;

/**
 * A field's value in a DataRow, with the field type it was made for.
 */
public class FieldValue {

	private final FieldType _type;
	private final Object _value;

	/**
	 * Package-private, so values are made only through FieldType and always carry a type.
	 */
	FieldValue(final FieldType type, final Object value) {
		_type = type;
		_value = value;
	}

	public FieldType getType() {
		return _type;
	}

	public Object getValue() {
		return _value;
	}

	public boolean isNull() {
		return _value == null;
	}
}
