package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Utility class. Contains commonly used methods for byte values.
 */
public final class Bytes 
{
	public static final byte DEFAULT_VALUE = Byte.valueOf((byte) 0);
	
	/**
	 * Converts the specified array of bytes to the specified data type.
	 * @param bytes Array of bytes to convert to the specified data type.
	 * @param clazz Class of the data type that the byte array is being converted to.
	 * @param <T> Data type that will represent the conversion of the byte array. 
	 * @return The data type of value specified in the clazz transformed to the data type of value
	 * 		   represented in type T.
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromByteArray(final byte[] bytes, final Class<T> clazz) throws IOException, ClassNotFoundException {

		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;

		Object result = null;
		try {

			// Strings use the platform default charset without object-stream framing, matching
			// toByteArray.
			if (clazz == String.class) {

				result = new String(bytes);
			}
			else {

				// get bais
				bis = new ByteArrayInputStream(bytes);

				// create object stream from byte array stream
				ois = new ObjectInputStream(bis);

				// gather result based on type
				if (clazz == Character.class) {
					result = ois.readChar();
				} else if (clazz == Boolean.class) {
					result = ois.readBoolean();
				} else if (clazz == Byte.class) {
					result = ois.readByte();
				} else if (clazz == Short.class) {
					result = ois.readShort();
				} else if (clazz == Integer.class) {
					result = ois.readInt();
				} else if (clazz == Long.class) {
					result = ois.readLong();
				} else if (clazz == Float.class) {
					result = ois.readFloat();
				} else if (clazz == Double.class) {
					result = ois.readDouble();
				} else if (clazz == Date.class) {
					// Dates are stored as a long count of milliseconds, as written by toByteArray.
					result = Dates.toDate(ois.readLong());
				} else if (clazz == DateTime.class) {
					result = Dates.toLocalDateTime(ois.readLong());
				} else if (clazz == Calendar.class) {
					result = Dates.toLocalCalendar(ois.readLong());
				} else {
					// Any other class goes through Java deserialization of whatever object the
					// bytes hold.
					result = ois.readObject();
				}
			}
		}
		finally {
			
			if (bis != null) {
				try {
					bis.close();
				}
				catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				}
				catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// The cast is not checked, so a wrong clazz shows up only where the caller uses the
		// result.
		return (T) result;
	}
	
	/**
	 * Converts a Byte[] to a byte[]
	 * @param value Byte[] to convert to byte[].
	 * @return byte[] representation of the specified object.
	 */
	public static byte[] fromByteObjectArray(final Byte[] value) {
		
		byte[] result = null;
		
		final int length = value.length;
        result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = value[i];
        }
		
		return result;
	}
	
	/**
	 * Converts a string to a byte array.
	 * @param hex String representation of the Big integer value.
	 * @return The byte array representation of the source string.
	 */
	public static byte[] fromHex(final String hex) {

		// One byte for every two hex digits, as toHex writes them: BigInteger's sign byte is
		// dropped and leading zero bytes are kept, so "00FF" gives {0, -1}.
		BigInteger bigInt = new BigInteger(hex, 16);
		byte[] bytes = bigInt.toByteArray();
		byte[] result = new byte[(hex.length() + 1) / 2];
		int count = Math.min(bytes.length, result.length);
		System.arraycopy(bytes, bytes.length - count, result, result.length - count, count);
		return result;
	}
	
	/**
	 * Converts the specified value into its byte[] representation.
	 * @param value Data to convert to a byte array. 
	 * @return Array of bytes of the specified value.
	 * @throws IOException Thrown if the object could not be persisted into its byte array representation.
	 * @throws IllegalArgumentException If the destination object to parse the source object to is not Object.
	 * @throws ParseException If source object could not be parsed to ByteArray.
	 */
	public static byte[] toByteArray(final Object value) throws IOException, IllegalArgumentException, ParseException {

		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		byte[] result;
		try {
			
			if (value instanceof String) {
			
				result = ((String) value).getBytes();
			}
			else {

				// get baos
				bos = new ByteArrayOutputStream();
				
				// create object stream from byte array stream
				oos = new ObjectOutputStream(bos);

				// check types
				if (value instanceof Character) {
					oos.writeChar(((Character) value).charValue());
				} else if (value instanceof Boolean) {
					oos.writeBoolean((Boolean) value);
				} else if (value instanceof Byte) {
					oos.writeByte(((Byte) value).byteValue());
				} else if (value instanceof Short) {
					oos.writeShort(((Short) value).shortValue());
				} else if (value instanceof Integer) {
					oos.writeInt((Integer) value);
				} else if (value instanceof Long) {
					oos.writeLong((Long) value);
				} else if (value instanceof Float) {
					oos.writeFloat((Float) value);
				} else if (value instanceof Double) {
					oos.writeDouble((Double) value);
				} else if (value instanceof Number) {
					oos.writeDouble(((Number) value).doubleValue());
				} else if (value instanceof DateTime) {
					// Date, DateTime and Calendar are stored as their millisecond long, which
					// fromByteArray reads back.
					oos.writeLong((Long) Converter.toNumber(value));
				} else if (value instanceof Date) {
					oos.writeLong((Long) Converter.toNumber(value));
				} else if (value instanceof Calendar) {
					oos.writeLong((Long) Converter.toNumber(value));
				} else {
					oos.writeObject(value);
				}
	
				// flush the stream
				oos.flush();
	
				// get the parameters as byte[]
				result = bos.toByteArray();
			}
		}
		finally {
			
			if (bos != null) {
				try {
					bos.close();
				}
				catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				}
				catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Converts a byte[] to a Byte[].
	 * @param value byte[] to convert to Byte[].
	 * @return Byte[] representation of the specified object.
	 */
	public static Byte[] toByteObjectArray(final byte[] value) {
		
		Byte[] result = null;
		
		final int length = value.length;
        result = new Byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = value[i];
        }
		
		return result;
	}
	
	/**
	 * Converts a byte array to a string.
	 * @param bytes Array of bytes to convert to a string.
	 * @return String representation of the value contained in the bytes array.
	 */
	public static String toHex(final byte[] bytes) {
		
		BigInteger bi = new BigInteger(1, bytes);
		// The width is two hex digits per input byte, so leading zero bytes survive; for example
		// {0x00, 0x0A} gives "000A".
		return String.format("%0" + (bytes.length << 1) + "X", bi);
	}
	
	/**
	 * Converts a string representation of a byte to a byte object.
	 * @param value Byte in its string representation.
	 * @return A byte object containing the value specified in object.
	 */
	public static AssertionResult<Byte> tryParseByte(final String value) {
		
		AssertionResult<Byte> result = new AssertionResult<Byte>();
		if (!Strings.isNullOrEmpty(value)) {
			try {
				result.setOutputvalue(Byte.parseByte(value.trim()));
				result.setResult(true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Converts a string to an array of bytes.
	 * @param value Value that will be converted into an array of bytes.
	 * @return The array of bytes representation of the source object.
	 */
	public static AssertionResult<byte[]> tryParseBytes(final String value) {
		
		AssertionResult<byte[]> result = new AssertionResult<byte[]>();
		if (!Strings.isNullOrEmpty(value)) {
			try {
				// The text is first cast to a typed value, so its bytes follow that type's
				// encoding, not the raw characters.
				result.setOutputvalue(toByteArray(Strings.getCastedValue(value)));
				result.setResult(true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
