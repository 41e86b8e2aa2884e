package com.lorvadex.utilities;

import com.lorvadex.utilities.data.CaseInsensitiveStringEqualityComparer;
import com.lorvadex.utilities.data.IEqualityComparer;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * String extensions class.
 */
public final class Strings {
	// ========================================================================
	static {
		// The static block runs before the field initializers below, which is still legal because
		// NEW_LINE is a blank final assigned once.
		NEW_LINE = getNewLine();
	}

	// ========================================================================
	public final static String COLON_DELIMITER = ": ";
	public final static String COMMA_DELIMITER = ", ";
	public final static String DEFAULT_DELIMITER = COMMA_DELIMITER;
	public final static String SEMI_COLON_DELIMITER = "; ";
	public final static String NULL = "null";
	public final static String EMPTY = "";
	public final static String SPACE = " ";
	public final static String TAB = "\t";
	public final static String NEW_LINE;
	public final static String[] EMPTY_ARRAY = new String[0];
	/**
	 * Case insensitive string comparator for the default locale.
	 */
	public final static CaseInsensitiveStringEqualityComparer DEFAULT_CASE_INSENSITIVE_COMPARER = new CaseInsensitiveStringEqualityComparer();
	/**
	 * Case sensitive string comparator.
	 */
	public final static IEqualityComparer<String> DEFAULT_CASE_SENSITIVE_COMPARER = new IEqualityComparer<String>() {
		public boolean equals(String a, String b) {
			// Null never equals anything, null included, unlike Objects.equals.
			return a != null && b != null && a.equals(b);
		}
	};
	/**
	 * For words starting with any characters.
	 *
	 * @see Strings#toProperCase(CharSequence)
	 */
	public final static Pattern PROPER_CASE_PATTERN = Pattern.compile("(^|\\W)([a-z])", Pattern.CASE_INSENSITIVE);

	// ========================================================================
	public static String append(String s, String value) {
		return s + value;
	}

	public static String append(String s, String value, String delimiter) {
		// A null s makes the StringBuilder constructor throw, while the two-argument overload
		// gives "null" + value.
		return new StringBuilder(s).append(delimiter).append(value).toString();
	}

	public static String appendDate(String s) {
		return append(s, Dates.getCurrentDateStamp(), COLON_DELIMITER);
	}

	public static String appendLongDate(String s) {
		return append(s, Dates.getCurrentLongDateStamp(), COLON_DELIMITER);
	}

	public final static String appendLongTimeStamp(String s) {
		return append(s, Dates.getCurrentLongDateAndTimeStamp(), COLON_DELIMITER);
	}

	public static String appendShortDate(String s) {
		return append(s, Dates.getCurrentShortDateStamp(), COLON_DELIMITER);
	}

	public final static String appendShortTimeStamp(String s) {
		return append(s, Dates.getCurrentShortDateAndTimeStamp(), COLON_DELIMITER);
	}

	public final static String appendTimeStamp(String s) {
		return append(s, Dates.getCurrentDateAndTimeStamp(), COLON_DELIMITER);
	}

	public static boolean containsIgnoreCase(String source, String value) {
		if (!Strings.isNullOrEmpty(source) && !Strings.isNullOrEmpty(value)) {
			final int valueLength = value.length();
			// The last start position at which value still fits. When value is longer than source
			// this is negative and the loop does not run.
			final int lastIndex = source.length() - valueLength;

			// Tries every offset with a case-insensitive region match, so the check costs about
			// source length times value length.
			for (int i = 0; i <= lastIndex; ++i) {
				if (source.regionMatches(true, i, value, 0, valueLength)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Filters the input string down to its non-control (space and higher) characters.
	 */
	public static String filterNonControl(CharSequence s) {
		final StringBuilder result = new StringBuilder();

		if (Strings.isNotNullOrEmpty(s)) {
			final int length = s.length();

			for (int i = 0; i < length; ++i) {
				final char value = s.charAt(i);

				// Keeps characters at or above the space character, so tab, CR and LF are dropped
				// while DEL and non-ASCII characters are kept.
				if (value >= ' ') {
					result.append(value);
				}
			}
		}

		return result.toString();
	}

	public static <T extends CharSequence> T firstNotNullOrEmpty(T... values) {
		for (T value : values) {
			if (isNotNullOrEmpty(value)) {
				return value;
			}
		}

		return null;
	}

	public static <T extends CharSequence> T firstNotNullOrWhitespace(T... values) {
		for (T value : values) {
			if (isNotNullOrWhitespace(value)) {
				return value;
			}
		}

		return null;
	}

	/**
	 * Extracts the casted value from an object.
	 *
	 * @return The casted object.
	 */
	public static Object getCastedValue(CharSequence s) {
		return getCastedValueTypePair(Objects.safeToString(s)).getValue();
	}

	/**
	 * @see Strings#getCastedValue(CharSequence)
	 */
	public static Object getCastedValue(String s) {
		return getCastedValueTypePair(s).getValue();
	}

	/**
	 * Attempts to extracts the object type of a string.
	 *
	 * @return The object type.
	 */
	public static Class<?> getCastedValueType(CharSequence s) {
		return getCastedValueTypePair(Objects.safeToString(s)).getValueType();
	}

	/**
	 * @see Strings#getCastedValueType(CharSequence)
	 */
	public static Class<?> getCastedValueType(String s) {
		return getCastedValueTypePair(s).getValueType();
	}

	/**
	 * Attempts to extracts the object type of a string.
	 *
	 * @return The <code>Class</code> and object of the of the input <code>String</code> in a
	 * <code>TypeValuePair</code> object that eveluates to <code>Boolean</code>,
	 * <code>Character</code>, <code>DateTime</code>, <code>Double</code>,
	 * <code>Float</code>, <code>Integer</code>, <code>Long</code>, <code>Short</code>,
	 * <code>String</code> or <code>null</code>.
     *
     * @see Booleans#tryParseBoolean(String)
     * @see Characters#tryParseCharacter(String)
     * @see Dates#tryParseDate(String)
     * @see Numbers#tryParseDouble(String)
     * @see Numbers#tryParseFloat(String)
     * @see Numbers#tryParseInteger(String)
     * @see Numbers#tryParseLong(String)
     * @see Numbers#tryParseShort(String)
	 */
	public static TypeValuePair<?> getCastedValueTypePair(String s) {
		// Parse order decides the type: the narrowest numeric type wins, so "5" becomes Short,
		// "40000" Integer and "3000000000" Long. Integer text never reaches the Float check, and
		// date parsing is tried last.
		if (Strings.isNotNullOrEmpty(s)) {
		    final AssertionResult<Short> shortResult = Numbers.tryParseShort(s);

	        if (shortResult.getResult()) {
	            return new TypeValuePair<>(Short.class, shortResult.getOutputValue());
	        }

			final AssertionResult<Integer> integerResult = Numbers.tryParseInteger(s);

			if (integerResult.getResult()) {
				return new TypeValuePair<>(Integer.class, integerResult.getOutputValue());
			}

			final AssertionResult<Long> longResult = Numbers.tryParseLong(s);

			if (longResult.getResult()) {
				return new TypeValuePair<>(Long.class, longResult.getOutputValue());
			}

			final AssertionResult<Float> floatResult = Numbers.tryParseFloat(s);

			if (floatResult.getResult()) {
				return new TypeValuePair<>(Float.class, floatResult.getOutputValue());
			}

			final AssertionResult<Double> doubleResult = Numbers.tryParseDouble(s);

			if (doubleResult.getResult()) {
				return new TypeValuePair<>(Double.class, doubleResult.getOutputValue());
			}

			final AssertionResult<Character> characterResult = Characters.tryParseCharacter(s);

			if (characterResult.getResult()) {
				return new TypeValuePair<>(Character.class, characterResult.getOutputValue());
			}

			final AssertionResult<Boolean> booleanResult = Booleans.tryParseBoolean(s);

			if (booleanResult.getResult()) {
				return new TypeValuePair<>(Boolean.class, booleanResult.getOutputValue());
			}

            final AssertionResult<DateTime> dateResult = Dates.tryParseDate(s);

            if (dateResult.getResult()) {
                return new TypeValuePair<>(DateTime.class, dateResult.getOutputValue());
            }
        }

		// Null, empty and unparseable input all fall back to a String pair that holds the input
		// itself, which may be null.
		return new TypeValuePair<>(String.class, s);
	}

	public static String getNewLine() {
		return System.getProperty("line.separator");
	}

	public static boolean inIgnoreCase(String value, String... values) {
		return Objects.in(value, DEFAULT_CASE_INSENSITIVE_COMPARER, values);
	}

	public static String interpolateValues(final String s, final String regex, final Map<String, String> values) {
		return interpolateValues(s, regex, values, true);
	}

	public static String interpolateValues(final String s, final Pattern pattern, final Map<String, String> values) {
		return interpolateValues(s, pattern, values, true);
	}

	public static String interpolateValues(final String s, final String regex, final Map<String, String> values,
			final boolean recursive) {
		return interpolateValues(s, Pattern.compile(regex), values, recursive);
	}

	public static String interpolateValues(final String s, final Pattern pattern, final Map<String, String> values,
			final boolean recursive) {
		String result = s;

		while (true) {
			boolean foundMatch = false;
			final Matcher matcher = pattern.matcher(result);
			final StringBuilder stringBuilder = new StringBuilder();
			int matchIndex = 0;

			while (matcher.find()) {
				// Group 1 of the pattern is used as the map key, so the pattern must define at
				// least one capturing group.
				final String key = matcher.group(1);

				if (values.containsKey(key)) {
					final String value = values.get(key);
					// Copies the literal text between the previous match and this one. Both
					// branches do so, which is why matchIndex must advance after every match,
					// known key or not.
					stringBuilder.append(result.substring(matchIndex, matcher.start()));
					// A key mapped to null is replaced by an empty string, not by the text "null".
					stringBuilder.append(valueOrEmpty(value));
				} else {
					// An unknown key keeps its placeholder text, so it stays visible in the output
					// and may match again on a later recursive pass.
					stringBuilder.append(result.substring(matchIndex, matcher.start()));
					stringBuilder.append(matcher.group(0));
				}

				matchIndex = matcher.end();
				foundMatch = true;
			}

			// Appends the tail after the last match; with no matches this copies the whole string.
			stringBuilder.append(result.substring(matchIndex, result.length()));
			final String interpolatedResult = stringBuilder.toString();

			// Stops when a pass changes nothing, found no placeholder, or recursion is off. A
			// value that keeps expanding to new text (for example a key whose value contains
			// itself) never meets the first two conditions, so the loop has no upper bound.
			if (result.equals(interpolatedResult) || !foundMatch || !recursive) {
				return interpolatedResult;
			} else {
				result = interpolatedResult;
			}
		}
	}

	/**
	 * Determines whether the specified String is comprised of all digits.
	 *
	 * @param s The String.
	 *
	 * @return <code>false</code> if the specified String is <code>null</code> or empty; <code>true</code> if the
	 * specified String is comprised entirely of digits; otherwise, if not.
	 */
	public static boolean isDigits(CharSequence s) {
		if (Strings.isNullOrEmpty(s)) {
			return false;
		}

		final int n = s.length();

		for (int i = 0; i < n; ++i) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Determines whether the specified <code>String</code> instance is not <code>null</code> and not empty.
	 *
	 * @see Strings#isNullOrEmpty(CharSequence)
	 */
	public static boolean isNotNullOrEmpty(CharSequence s) {
		return !isNullOrEmpty(s);
	}

	/**
	 * Determines whether the specified <code>String</code> instance is not <code>null</code>, not
	 * empty, and not the string literal "null" (case check).
	 *
	 * @param checkNullLiteral Whether the (non-null) value is also the string literal "null"
	 *                         (checked case-insensitively after trimming).
	 * @see Strings#isNullOrEmpty(CharSequence)
	 */
	public static boolean isNotNullOrEmpty(CharSequence s, boolean checkNullLiteral) {
		return !isNullOrEmpty(s, checkNullLiteral);
	}

	/**
	 * Determines whether the specified <code>String</code> instance is not <code>null</code> and not composed
	 * only of whitespace characters.
	 *
	 * @see Strings#isNullOrWhitespace(CharSequence)
	 */
	public static boolean isNotNullOrWhitespace(CharSequence s) {
		return !isNullOrWhitespace(s);
	}

	/**
	 * Determines whether the specified <code>String</code> instance is <code>null</code> or empty.
	 *
	 * @see Strings#isNullOrEmpty(CharSequence, boolean)
	 */
	public static boolean isNullOrEmpty(CharSequence s) {
		return isNullOrEmpty(s, false);
	}

	/**
	 * Determines whether the specified <code>String</code> instance is <code>null</code>, empty, or is the
	 * string literal "null".
	 *
	 * @param checkNullLiteral Whether the (non-null) value is also the string literal "null"
	 *                         (checked case-insensitively after trimming).
	 */
	public static boolean isNullOrEmpty(CharSequence s, boolean checkNullLiteral) {
		if (s == null || s.length() == 0) {
			return true;
		}

		if (checkNullLiteral) {
			// With the flag set, "  NULL " counts as null-or-empty: it is trimmed, then
			// lowercased, then compared with "null".
			return toLowerCase(trim(s)).equals(NULL);
		} else {
			return false;
		}
	}

	/**
	 * Determines whether the specified <code>String</code> instance is <code>null</code>,
	 * empty, or composed solely of whitespace characters.
	 */
	public static boolean isNullOrWhitespace(CharSequence s) {
		if (isNullOrEmpty(s)) {
			return true;
		} else {
			final int n = s.length();

			for (int i = 0; i < n; ++i) {
				if (!Character.isWhitespace(s.charAt(i))) {
					return false;
				}
			}

			return true;
		}
	}

	public static String join(CharSequence delimiter, CharSequence... sequences) {
		final StringBuilder builder = new StringBuilder();

		if (Objects.isNotNullOrEmpty(sequences)) {
			if (delimiter == null) {
				delimiter = EMPTY;
			}

			final int n = sequences.length;

			for (int i = 0; i < n; ++i) {
				builder.append(sequences[i]);

				// Unlike repeat, no delimiter follows the last element. A null element is appended
				// as the text "null".
				if (i != n - 1) {
					builder.append(delimiter);
				}
			}
		}

		return builder.toString();
	}

	public static String prepend(String s, String value) {
		return prepend(s, value, EMPTY);
	}

	public static String prepend(String s, String value, String delimiter) {
		return new StringBuilder(value).append(delimiter).append(s).toString();
	}

	public final static String prependDate(String s) {
		return prepend(s, Dates.getCurrentDateStamp(), COLON_DELIMITER);
	}

	public final static String prependLongDate(String s) {
		return prepend(s, Dates.getCurrentLongDateStamp(), COLON_DELIMITER);
	}

	public final static String prependLongTimeStamp(String s) {
		return prepend(s, Dates.getCurrentLongDateAndTimeStamp(), COLON_DELIMITER);
	}

	public final static String prependLongAndPreciseTimeStamp(String s) {
		return prepend(s, Dates.getCurrentLongAndPreciseDateAndTimeStamp(), COLON_DELIMITER);
	}

	public final static String prependShortDate(String s) {
		return prepend(s, Dates.getCurrentShortDateStamp(), COLON_DELIMITER);
	}

	public final static String prependShortTimeStamp(String s) {
		return prepend(s, Dates.getCurrentShortDateAndTimeStamp(), COLON_DELIMITER);
	}

	public final static String prependTimeStamp(String s) {
		return prepend(s, Dates.getCurrentDateAndTimeStamp(), COLON_DELIMITER);
	}

	public static String quote(CharSequence s) {
		// Puts a backslash before each listed control or quote character; the replacement "\\\\$0"
		// yields a literal backslash followed by the matched character. Null or empty input gives
		// an empty string.
		return isNotNullOrEmpty(s) ? s.toString().replaceAll("([\\x00\\x08\\x09\\x0A\\x0D\\x1A\\x22\\x27\\x5C\\x60])", "\\\\$0") : EMPTY;
	}

	public final static String removeNonAlphaCharacters(CharSequence source) {
		return replaceNonAlphaCharacters(source, "");
	}

	public final static String removeNonAlphaNumericCharacters(CharSequence source) {
		return replaceNonAlphaNumericCharacters(source, "");
	}

	public static String repeat(CharSequence chars, CharSequence delimiter, int amount) {
		final StringBuilder builder = new StringBuilder();

		if (isNotNullOrEmpty(chars)) {
			if (delimiter == null) {
				delimiter = EMPTY;
			}

			for (int i = 0; i < amount; ++i) {
				builder.append(chars);
				// The delimiter follows every copy, the last one included, so repeat("a", ",", 3)
				// gives "a,a,a,". An amount of zero or less gives an empty string.
				builder.append(delimiter);
			}
		}

		return builder.toString();
	}

	public static String repeat(CharSequence chars, int amount) {
		return repeat(chars, EMPTY, amount);
	}

	public final static String replaceNonAlphaCharacters(CharSequence source, CharSequence replacement) {
		final StringBuilder builder = new StringBuilder();

		if (isNotNullOrEmpty(source)) {
			final int n = source.length();

			for (int i = 0; i < n; ++i) {
				if (Character.isLetter(source.charAt(i))) {
					builder.append(source.charAt(i));
				} else {
					builder.append(replacement);
				}
			}
		}

		return builder.toString();
	}

	public final static String replaceNonAlphaNumericCharacters(CharSequence source, CharSequence replacement) {
		final StringBuilder builder = new StringBuilder();

		if (isNotNullOrEmpty(source)) {
			final int n = source.length();

			for (int i = 0; i < n; ++i) {
				if (Character.isLetterOrDigit(source.charAt(i))) {
					builder.append(source.charAt(i));
				} else {
					builder.append(replacement);
				}
			}
		}

		return builder.toString();
	}

	public static String safeTrim(CharSequence source) {
		if (isNotNullOrEmpty(source)) {
			return trim(source);
		}

		return EMPTY;
	}

	public static String surround(String s, String value) {
		// A null s gives just the two surrounding values, for example "\"\"", rather than "null"
		// inside quotes.
		return s != null ? value + s + value : value + value;
	}

	public final static String surroundWithBraces(String s) {
		// The closing brace is added first and the opening one prepended after; the result is "{"
		// + s + "}", and a null s becomes "{null}".
		return prepend(append(s, "}"), "{");
	}

	public final static String surroundWithBrackets(String s) {
		return prepend(append(s, "]"), "[");
	}

	public final static String surroundWithDoubleQuotes(String s) {
		return surround(s, "\"");
	}

	public final static String surroundWithParenthesis(String s) {
		return prepend(append(s, ")"), "(");
	}

	public final static String surroundWithSingleQuotes(String s) {
		return surround(s, "'");
	}

	public static boolean startsWithIgnoreCase(String source, String value) {
		if (source != null && value != null) {
			final int sourceLength = source.length();

			// This compares source's length with itself, so it is never true. A value longer than
			// source is left to regionMatches, which returns false.
			if (source.length() > sourceLength) {
				return false;
			}

			return source.regionMatches(true, 0, value, 0, value.length());
		}

		// Two nulls count as a match; exactly one null does not.
		return source == null && value == null;
	}

	public static String toLowerCase(CharSequence s) {
		// Null input throws here; callers such as isNullOrEmpty check for null before calling.
		final int length = s.length();
		final StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < length; ++i) {
			stringBuilder.append(Character.toLowerCase(s.charAt(i)));
		}

		return stringBuilder.toString();
	}

	/**
	 * Transforms the string into a proper-cased string.
	 */
	public final static String toProperCase(CharSequence s) {
		if (!isNotNullOrEmpty(s)) {
			throw new IllegalArgumentException("Source string is null or empty");
		}

		// Lowercases first, so only the first letter of each word stays uppercase: "hELLO wORLD"
		// becomes "Hello World". Because the input is lowercased, the case-insensitive flag on the
		// pattern does not change the result here.
		final Matcher m = PROPER_CASE_PATTERN.matcher(toLowerCase(s));
		// The matcher appends into a StringBuffer, so that type is used here.
		final StringBuffer sb = new StringBuffer(s.length());

		while (m.find()) {
			// The non-word group may hold '$' or '\', so the replacement is quoted before
			// appendReplacement sees it.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2).toUpperCase()));
		}

		return m.appendTail(sb).toString();
	}

	public static String toUpperCase(CharSequence s) {
		final int length = s.length();
		final StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < length; ++i) {
			stringBuilder.append(Character.toUpperCase(s.charAt(i)));
		}

		return stringBuilder.toString();
	}

	/**
	 * Removes all leading and trailing whitespace characters.
	 *
	 * @param value The traversable value to evaluate for whitespace.
	 *
	 * @return The string with leading and trailing whitespace characters trimmed.
	 */
	public static String trim(CharSequence value) {
		int s = 0;
		int e = value.length();
		final int n = value.length();

		for (int i = 0; i < n; ++i) {
			if (Character.isWhitespace(value.charAt(i))) {
				++s;
			} else {
				break;
			}
		}

		for (int i = n - 1; i >= 0; --i) {
			if (Character.isWhitespace(value.charAt(i))) {
				--e;
			} else {
				break;
			}
		}

		// Text that is all whitespace moves s to n and e to 0; this check turns that into an empty
		// string.
		if (s < e) {
			return value.subSequence(s, e).toString();
		} else {
			return EMPTY;
		}
	}

	/**
	 * Trims the string and packs each run of whitespace characters within
	 * it to a single space.
	 */
	public static String trimPack(CharSequence source) {
		// Every whitespace run, newlines and tabs included, becomes a single space before
		// trimming.
		return isNotNullOrEmpty(source) ? source.toString().replaceAll("\\s+", " ").trim() : EMPTY;
	}

	public static String unQuote(CharSequence source) {
		// Reverses quote: drops a backslash that comes before one of the same characters and keeps
		// group 2.
		return isNotNullOrEmpty(source) ? source.toString().replaceAll("(\\\\)([\\x00\\x08\\x09\\x0A\\x0D\\x1A\\x22\\x27\\x5C\\x60])", "$2") : EMPTY;
	}

	/**
	 * Extracts the default string value of the specified <code>CharSequence</code>
	 * instance while safely returning an empty <code>String</code> instance if the
	 * specified <code>CharSequence</code> instance is <code>null</code>.
	 *
	 * @return The string representation of the specified <code>CharSequence</code> instance;
	 *         or, an empty <code>String</code> instance if the specified <code>CharSequence</code>
	 *         instance is <code>null</code>.
	 */
	public static String valueOrEmpty(CharSequence input) {
		if (input == null) {
			return EMPTY;
		} else if (input instanceof String) {
			return (String)input;
		} else {
			final StringBuilder stringBuilder = new StringBuilder(input.length());
			// Copies non-String sequences so the caller gets an independent String; String input
			// is returned as the same instance.
			return stringBuilder.append(input).toString();
		}
	}
}
