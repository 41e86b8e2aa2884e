package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class. Contains commonly used methods for boolean values.
 */
public class Booleans 
{
	public static final boolean DEFAULT_VALUE = Boolean.FALSE;
	
	/**
	 * Checks if the provided object contains false or not.
	 * @param value Boolean to check if false.
	 * @return True if boolean value is false or null; otherwise, false.
	 */
	public static boolean isFalse(final Boolean value) {
		
		boolean result = false;
		// A null counts as false here, so isFalse(null) and isTrue(null) both... isFalse(null) is
		// true while isTrue(null) is false.
		if (value == null || Boolean.FALSE.equals(value)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Checks if the provided object contains true or not.
	 * @param value Boolean to check if true.
	 * @return True if boolean value is true; otherwise, false.
	 */
	public static boolean isTrue(final Boolean value) {
		
		boolean result = false;
		if (Boolean.TRUE.equals(value)) {
			result = true;
		}
		
		return result;
	}

    /**
     * Converts a string representation of a boolean to a boolean object. The accepted positive values (case insensitive)
     * are ["1", "y", "t", "yes", "true"], the negative ones ["0", "n", "f", "no", "false"]; any other value is parsed
     * as a number and is true if not zero.
     * @param source String containing the object to parse to a boolean.
     * @return The boolean value represented in the string.
     * @throws ParseException If the source string could not be parsed to a boolean value.
     * @throws IllegalArgumentException If source string is null or empty.
     */
    public static boolean parseBoolean(final String source) throws ParseException, IllegalArgumentException {

        final List<String> trueVals = Arrays.asList("1", "y", "t", "yes", "true");
        final List<String> falseVals = Arrays.asList("0", "n", "f", "no", "false");

        if (Strings.isNullOrEmpty(source)) {
            throw new IllegalArgumentException("Source string is null or empty");
        }

        boolean toReturn;
        // Input is trimmed and lower-cased before matching, so " YES " is read as true.
        final String lowSource = source.trim().toLowerCase();
        if (trueVals.contains(lowSource)) {
            toReturn = true;
        }
        else if (falseVals.contains(lowSource)) {
            toReturn = false;
        }
        else {
            // Any other text must parse as a number; only the low byte is tested, so "256" is
            // false because 256 narrowed to a byte is 0.
            toReturn = Numbers.parseNumber(lowSource).byteValue() != 0;
        }

        return toReturn;
    }
	
    /**
     * Converts a boolean component to the short abbreviation used in data exports (usually Y for true or N for false).
     * @param isTrue - Boolean component to convert.
     * @return "Y" if true, "N" if false; null if the value is null.
     */
    public static String toNullYOrN(final Boolean isTrue) {
    	
    	return (isTrue == null) ? null : ((isTrue) ? "Y" : "N");
    }
    
    /**
     * Converts a boolean component to a bit value.
     * @param isTrue - Boolean component to convert.
     * @return One (1) if true; zero (0) if false or null.
     */
    public static int toBit(final Boolean isTrue) {
    	
    	// A null becomes 0, the same as false.
    	return (isTrue == null) ? 0 : ((isTrue) ? 1 : 0);
    }

	/**
	 * Returns a failed result instead of throwing when the text is null, empty or unparsable; the
	 * exception is printed but not rethrown.
	 */
	public static AssertionResult<Boolean> tryParseBoolean(final String value) {
		
		AssertionResult<Boolean> result = new AssertionResult<Boolean>();
		try {
			result.setOutputvalue(parseBoolean(value));
			result.setResult(true);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
