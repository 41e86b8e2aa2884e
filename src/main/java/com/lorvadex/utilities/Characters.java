package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

/**
 * Utility class. Contains commonly used methods for character values.
 */
public final class Characters 
{
	public static final char DEFAULT_VALUE = (char) 0;
	
    /**
     * Parses the provided string for a char value.
     * @param source String containing the object to parse to a character.
     * @return A character value.
     * @throws ParseException If the source string does not contain exactly one character.
     * @throws IllegalArgumentException If source string is null.
     */
    public static char parseCharacter(final String source) throws ParseException, IllegalArgumentException {
    	
        char toReturn;

        // Unlike Booleans.parseBoolean, an empty string is not an illegal argument here; it fails
        // the length check instead.
        if (source == null) {
            throw new IllegalArgumentException("Source string is null or empty");
        }
        else if (source.length() != 1) {
            throw new ParseException("Unable to parse source string to a character type");
        }
        else {
        	toReturn = source.charAt(0);
        }

        return toReturn;    	
    }
    
    /**
     * Returns a failed result instead of throwing; the exception is only printed.
     */
    public static AssertionResult<Character> tryParseCharacter(final String value) {
		
		AssertionResult<Character> result = new AssertionResult<Character>();
		try {
			result.setOutputvalue(parseCharacter(value));
			result.setResult(true);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
