package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

/**
 * Utility class. Contains commonly used methods for various casting conversions of objects.
 */
public final class Converter 
{
	@SuppressWarnings("unchecked")
	public static <T> T convert(final Object value, final Class<T> clazz) throws IllegalArgumentException, ParseException, IOException {
		
    	Object result = null;
    	
    	// Null is returned as null for every target class, including primitive types.
    	if (value == null) {
    		result = value;
    	}
    	else if (value.getClass() == clazz) {
    		result = (T) value;
    	}
    	else {
    	
	    	// The primitive TYPE and the wrapper class are handled the same way, and the boxed
	    	// result is returned for both.
	    	if (clazz == Boolean.class || clazz == Boolean.TYPE) {
	    		result = toBoolean(value);
	    	}
	    	else if (clazz == Character.class || clazz == Character.TYPE) {
	    		result = toCharacter(value);
	    	}
	    	else if (clazz == Byte.class || clazz == Byte.TYPE) {
	    		result = toByte(value);
	    	}
	    	else if (clazz == byte[].class) {
	    		result = toByteArray(value);
	    	}
	    	else if (clazz == Byte[].class) {
	    		result = toByteObjectArray(value);
	    	}
	    	else if (clazz == Short.class || clazz == Short.TYPE) {
	    		result = toShort(value);
	    	}
	    	else if (clazz == Integer.class || clazz == Integer.TYPE) {
	    		result = toInteger(value);
	    	}
	    	else if (clazz == Long.class || clazz == Long.TYPE) {
	    		result = toLong(value);
	    	}
	    	else if (clazz == Float.class || clazz == Float.TYPE) {
	    		result = toFloat(value);
	    	}
	    	else if (clazz == Double.class || clazz == Double.TYPE) {
	    		result = toDouble(value);
	    	}
	    	else if (clazz == Number.class) {
	    		result = toNumber(value);
	    	}
	    	else if (clazz == Date.class) {
	    		result = toDate(value);
	    	}
	    	else if (clazz == Calendar.class) {
	    		result = toCalendar(value);
	    	}
	    	else if (clazz == GregorianCalendar.class) {
	    		result = toCalendar(value);
	    	}
	    	else if (clazz == DateTime.class) {
	    		result = toDateTime(value);
	    	}
	    	else if (clazz == String.class) {
	    		// String conversion never fails, since toString is called directly on the non-null
	    		// value.
	    		result = value.toString();
	    	}
	    	else {
	    		// Classes not listed here cannot be converted, even if a constructor exists that
	    		// could build them.
	    		throw new ParseException("Unable to convert source object to the destination class");
	    	}
    	}
    	
    	return (T) result;
	}
    
	/**
	 * Converts a string representation-containing object to a boolean object.
	 * @param value String containing the boolean to convert into a boolean object.
	 * @return A boolean object containing the value referenced in the specified object.
	 * @throws ParseException  If the value portion of the source object could not be parsed to a boolean value.
	 * @throws IllegalArgumentException If the string representation of the source object is null or empty. 
	 */
    public static Boolean toBoolean(final Object value) throws IllegalArgumentException, ParseException {

        return Booleans.parseBoolean(Objects.safeToString(value));
    }
    
    /**
     * Converts a string representation-containing object to a byte object.
     * @param value String containing the byte to convert into a byte object.
     * @return A byte object containing the value referenced in the specified object.
     */
    public static Byte toByte(final Object value) throws IllegalArgumentException, ParseException {
    	
    	// The number is narrowed without a range check, so 300 becomes 44.
    	return toNumber(value).byteValue();
    }
    
    /**
     * Converts an object to a byte array value of the specified object.
     * @param value Object to convert to the array of value.
     * @return An array of bytes containing the value represented in the specified object .
     */
    public static byte[] toByteArray(final Object value) throws IllegalArgumentException, ParseException, IOException {

        return Bytes.toByteArray(value);
    }
    
    /**
     * Converts an object to a byte [] value of the specified object.
     * @param value Object to convert to the Byte [] of value.
     * @return An array of bytes containing the value represented in the specified object .
     */
    public static Byte[] toByteObjectArray(final Object value) throws IllegalArgumentException, ParseException, IOException {

        return Bytes.toByteObjectArray(Bytes.toByteArray(value));
    }

    /**
     * Converts an object to a calendar object.
     * @param value The object to convert into a calendar object.
     * @return A calendar parsed from the provided object.
     * @throws ParseException If value could not be parsed to a DateTime object.
     * @throws IllegalArgumentException If the specified value could not be parsed.
     */
    public static Calendar toCalendar(final Object value) throws IllegalArgumentException, ParseException {

        if (value instanceof Calendar) {
            return (Calendar) value;
        }
        else if (value instanceof DateTime) {
    		return Dates.toCalendar((DateTime) value);
    	}
        else if (value instanceof Date) {
    		// Unlike toDateTime, a Date becomes a UTC calendar here rather than a local one.
    		return Dates.toUtcCalendar((Date) value);
    	}
        else if (value instanceof Number) {
            return Dates.toLocalCalendar(((Number) value).longValue());
        }
        else {
            // Any other value is read as text through the date parser.
            return Dates.toCalendar(Dates.parseDate(Objects.safeToString(value)));
        }
    }
    
    /**
     * Converts a string representation-containing object to a character object.
     * @param value String containing the character to convert into a character object.
     * @return A character object containing the value referenced in the specified object.
     */
    public static Character toCharacter(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return Characters.parseCharacter(Objects.safeToString(value));
    }
    
    /**
     * Converts a string representation-containing object to a Date object.
     * @param value String containing the Date to convert into a Date object.
     * @return A Date object containing the value referenced in the specified object.
     */
    public static Date toDate(final Object value) throws IllegalArgumentException, ParseException {

        if (value instanceof Date) {
            return (Date) value;
        }
        else if (value instanceof DateTime) {
            return ((DateTime) value).toDate();
        }
        else if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        else if (value instanceof Number) {
            return Dates.toDate(((Number) value).longValue());
        }
        else {
            return Dates.parseDate(Objects.safeToString(value)).toDate();
        }
    }
    
    /**
     * Converts an object to a DateTime object.
     * @param value The object to convert into a datetime object.
     * @return A datetime parsed from the provided object.
     * @throws ParseException If value could not be parsed to a DateTime object.
     * @throws IllegalArgumentException If the specified value could not be parsed.
     */
    public static DateTime toDateTime(final Object value) throws IllegalArgumentException, ParseException {

        if (value instanceof DateTime) {
            return (DateTime) value;
        }
        else if (value instanceof Date) {
            return Dates.toLocalDateTime((Date) value);
        }
        else if (value instanceof Calendar) {
            return Dates.toDateTime((Calendar) value);
        }
        else if (value instanceof Number) {
            return Dates.toLocalDateTime(((Number) value).longValue());
        }
        else {
            return Dates.parseDate(Objects.safeToString(value));
        }
    }
    
    /**
     * Converts a string representation-containing object to a double object.
     * @param value String containing the double to convert into a double object.
     * @return A double object containing the value referenced in the specified object.
     */
    public static Double toDouble(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return toNumber(value).doubleValue();
    }
    
    /**
     * Converts a string representation-containing object to a float object.
     * @param value String containing the float to convert into a float object.
     * @return A float object containing the value referenced in the specified object.
     */
    public static Float toFloat(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return toNumber(value).floatValue();
    }
    
    /**
     * Converts a string representation-containing object to an integer object.
     * @param value String containing the integer to convert into an integer object.
     * @return An integer object containing the value referenced in the specified object.
     */
    public static Integer toInteger(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return toNumber(value).intValue();
    }
    
    /**
     * Converts a string representation-containing object to a long object.
     * @param value String containing the long to convert into a long object.
     * @return A long object containing the value referenced in the specified object.
     */
    public static Long toLong(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return toNumber(value).longValue();
    }
    
    /**
     * Converts a string representation-containing object to a number object.
     * @param value String containing the number to convert into a number object.
     * @return A number object containing the value referenced in the specified object.
     */
    public static Number toNumber(final Object value) throws IllegalArgumentException, ParseException {

        if (value instanceof Boolean) {
            // Booleans become the Integer 1 or 0.
            return ((Boolean) value) ? 1 : 0;
        }
        else if (value instanceof Character) {
            // A character gives its digit value, not its code; '7' gives 7, and a char with no
            // numeric value gives -1.
            return Character.getNumericValue(((Character)value));
        }
        else if (value instanceof Date) {
            // Date types give epoch milliseconds as a Long, which Bytes.toByteArray relies on when
            // it casts to Long.
            return ((Date) value).getTime();
        }
        else if (value instanceof DateTime) {
            return ((DateTime) value).getMillis();
        }
        else if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
         else {
            // Everything else, including numbers already boxed, is turned into text and parsed
            // again.
            return Numbers.parseNumber(Objects.safeToString(value));
        }
    }
    
    /**
     * Converts a string representation-containing object to a short object.
     * @param value String containing the short to convert into a short object.
     * @return A short object containing the value referenced in the specified object.
     */
    public static Short toShort(final Object value) throws IllegalArgumentException, ParseException {
    	
    	return toNumber(value).shortValue();
    }
}
