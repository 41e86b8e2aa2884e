package com.lorvadex.utilities;

/***
 * Utility methods for enum types.
 */
public final class Enums 
{
	/***
	 * Converts all of the members of the enumeration to a String array.
	 * @param source Enum to converts to an array of Strings.
	 * @return Array representation of strings of the specified enumeration.
	 */
	public static <T extends Enum<T>> String[] toStringArray(final Class<T> source) {

		// getEnumConstants returns the constants in declaration order.
		T[] enumValues = source.getEnumConstants();

		return toStringArray(enumValues);
	}

	/***
	 * Converts all of the members of the specified enum values to a String array.
	 * @param source Enum values to converts to an array of Strings.
	 * @return Array representation of strings of the specified set of enumeration values; null if none are given.
	 */
	public static <T extends Enum<T>> String[] toStringArray(final T[] source) {

		String[] result = null;
		// Null or empty input gives null, not an empty array, so callers must check for null.
		if (source != null && source.length > 0) {

			result = new String[source.length];

			int i = 0;
			for (T enumValue : source) {
				// Uses name(), the declared constant name, so an overridden toString has no effect
				// here.
				result[i++] = enumValue.name();
			}
		}

		return result;
	}
}
