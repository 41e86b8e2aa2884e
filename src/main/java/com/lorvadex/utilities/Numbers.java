package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

/**
 * Contains static helper methods for performing validation and conversion
 * operations on {@link Number} and number-like types.
 */
public final class Numbers {
	/**
	 * Defines the default double value to be used instead of <b>null</b> values
	 */
	public static final double DEFAULT_DOUBLE_VALUE = 0.0D;
	/**
	 * Defines the default float value to be used instead of <b>null</b> values
	 */
	public static final float DEFAULT_FLOAT_VALUE = 0.0F;
	/**
	 * Defines the default int value to be used instead of <b>null</b> values
	 */
	public static final int DEFAULT_INTEGER_VALUE = 0;
	/**
	 * Defines the default long value to be used instead of <b>null</b> values
	 */
	public static final long DEFAULT_LONG_VALUE = 0L;
	/**
	 * Defines the default short value to be used instead of <b>null</b> values
	 */
	public static final short DEFAULT_SHORT_VALUE = 0;

	/**
	 * Helper method for performing percent complete calculations
	 * 
	 * @param current
	 *            the current amount
	 * @param total
	 *            the total amount
	 * @return the percent complete
	 */
	public static double getPercentComplete(Number current, Number total) {
		// A zero total gives Infinity or NaN rather than an exception, since this is
		// floating-point division. For example, 25 of 200 gives 12.5, and 0 of 0 gives NaN.
		return (current.doubleValue() / total.doubleValue()) * 100;
	}

	/**
	 * Parses the source string attempting to cast it to the most appropriate
	 * number type (based on numeric value). If all parse attempts fail, an
	 * {@link ParseException} is thrown. If the source string is null or empty, an
	 * {@link IllegalArgumentException} will be thrown.
	 * 
	 * @param source
	 *            the source string
	 * @return the parsed number
	 */
	public static Number parseNumber(String source) throws ParseException, IllegalArgumentException {
		// Null or empty input is rejected up front, so every later parse attempt sees a non-empty
		// string.
		if (!Strings.isNotNullOrEmpty(source)) {
			throw new IllegalArgumentException("Source string is null or empty");
		} else {
			// Narrowest type first: "100" comes back as a Byte, "300" as a Short and "70000" as an
			// Integer. Reordering these attempts changes the runtime type callers receive.
			AssertionResult<Byte> b = Bytes.tryParseByte(source);
			if (b.getResult()) {
				return b.getOutputValue();
			}

			AssertionResult<Short> s = tryParseShort(source);
			if (s.getResult()) {
				return s.getOutputValue();
			}

			AssertionResult<Integer> i = tryParseInteger(source);
			if (i.getResult()) {
				return i.getOutputValue();
			}

			AssertionResult<Long> l = tryParseLong(source);
			if (l.getResult()) {
				return l.getOutputValue();
			}

			// Float is tried before Double, but a decimal comes back as a Float only when a float
			// holds its value exactly. "0.5" therefore yields a Float, while "0.1" yields a Double.
			AssertionResult<Float> f = tryParseFloat(source);
			if (f.getResult() && f.getOutputValue().doubleValue() == Double.parseDouble(source.trim())) {
				return f.getOutputValue();
			}

			AssertionResult<Double> d = tryParseDouble(source);
			if (d.getResult()) {
				return d.getOutputValue();
			}

			// This is reached only when even Double parsing rejects the trimmed text.
			throw new ParseException("Unable to parse source string to a number type");
		}
	}

	/**
	 * Attempts to parse the source string to a double primitive type and returns an
	 * {@link AssertionResult} representing the operation output
	 * 
	 * @param source
	 *            the source string
	 * @return true if the parse is successful, false otherwise
	 */
	public static AssertionResult<Double> tryParseDouble(String source) {
		// The result starts as failed with a null value, and only a successful parse changes it.
		AssertionResult<Double> result = new AssertionResult<Double>(false, null);

		if (Strings.isNotNullOrEmpty(source)) {
			try {
				// Surrounding whitespace is trimmed before parsing, so " 1.5 " parses as 1.5.
				result.setOutputvalue(Double.parseDouble(source.trim()));
				result.setResult(true);
			} catch (NumberFormatException nf) {
				// A parse failure is printed and swallowed, and the result stays false.
				nf.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Attempts to parse the source string to a float primitive type and returns an
	 * {@link AssertionResult} representing the operation output
	 * 
	 * @param source
	 *            the source string
	 * @return true if the parse is successful, false otherwise
	 */
	public static AssertionResult<Float> tryParseFloat(String source) {
		AssertionResult<Float> result = new AssertionResult<Float>(false, null);

		if (Strings.isNotNullOrEmpty(source)) {
			try {
				// Values beyond the float range parse to infinity rather than failing.
				result.setOutputvalue(Float.parseFloat(source.trim()));
				result.setResult(true);
			} catch (NumberFormatException nf) {
				nf.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Attempts to parse the source string to an integer primitive type and returns
	 * an {@link AssertionResult} representing the operation output
	 * 
	 * @param source
	 *            the source string
	 * @return true if the parse is successful, false otherwise
	 */
	public static AssertionResult<Integer> tryParseInteger(String source) {
		AssertionResult<Integer> result = new AssertionResult<Integer>(false, null);

		if (Strings.isNotNullOrEmpty(source)) {
			try {
				// Out-of-range values such as "3000000000" throw NumberFormatException here and
				// leave the result false.
				result.setOutputvalue(Integer.parseInt(source.trim()));
				result.setResult(true);
			} catch (NumberFormatException nf) {
				nf.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Attempts to parse the source string to a long primitive type and returns an
	 * {@link AssertionResult} representing the operation output
	 * 
	 * @param source
	 *            the source string
	 * @return true if the parse is successful, false otherwise
	 */
	public static AssertionResult<Long> tryParseLong(String source) {
		AssertionResult<Long> result = new AssertionResult<Long>(false, null);

		if (Strings.isNotNullOrEmpty(source)) {
			try {
				result.setOutputvalue(Long.parseLong(source.trim()));
				result.setResult(true);
			} catch (NumberFormatException nf) {
				nf.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Attempts to parse the source string to a short primitive type and returns an
	 * {@link AssertionResult} representing the operation output
	 * 
	 * @param source
	 *            the source string
	 * @return true if the parse is successful, false otherwise
	 */
	public static AssertionResult<Short> tryParseShort(String source) {
		AssertionResult<Short> result = new AssertionResult<Short>(false, null);

		if (Strings.isNotNullOrEmpty(source)) {
			try {
				// Values outside -32768..32767 fail here rather than wrapping.
				result.setOutputvalue(Short.parseShort(source.trim()));
				result.setResult(true);
			} catch (NumberFormatException nf) {
				nf.printStackTrace();
			}
		}

		return result;
	}
}
