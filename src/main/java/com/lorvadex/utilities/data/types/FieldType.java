package com.lorvadex.utilities.data.types;

import com.lorvadex.utilities.Converter;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * The types a DataColumn may hold, each stored as its underlying Java type.
 */
public enum FieldType {

	Boolean(Boolean.class),
	Byte(Byte.class),
	ByteArray(byte[].class),
	Character(Character.class),
	DateTime(DateTime.class),
	Double(Double.class),
	Float(Float.class),
	Integer(Integer.class),
	Long(Long.class),
	/**
	 * Accepts any numeric value, since its underlying type is java.lang.Number itself.
	 */
	Number(Number.class),
	Short(Short.class),
	String(String.class);

	private final Class<?> _underlyingType;

	FieldType(final Class<?> underlyingType) {
		_underlyingType = underlyingType;
	}

	public Class<?> getUnderlyingType() {
		return _underlyingType;
	}

	/**
	 * Converts the value to this type's underlying type, as Converter does; text that can't be
	 * read as that type gives a ParseException. Null stays null.
	 */
	public FieldValue createFieldValue(final Object value) throws IllegalArgumentException, ParseException, IOException {
		return new FieldValue(this, Converter.convert(value, _underlyingType));
	}

	/**
	 * A new field of the given type holds null.
	 */
	public static FieldValue getDefaultValue(final FieldType type) {
		return new FieldValue(type, null);
	}

	/**
	 * Reads a type back from its name, as DataColumn.toBasicColumn writes it.
	 */
	public static FieldType parseType(final String name) throws IllegalArgumentException {
		// valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
		// NullPointerException for null.
		return valueOf(name);
	}
}
