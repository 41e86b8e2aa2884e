package com.lorvadex.utilities;

import com.lorvadex.utilities.data.DefaultEqualityComparer;
import com.lorvadex.utilities.data.IEqualityComparer;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Contains static helper methods for performing validation and conversion
 * operations on {@link Object object} types..
 */
public final class Objects {
  /**
   * With this set to false, the two-argument castTo passes strings to Converter unchanged.
   */
  private static final boolean CAST_STRINGS = false;

  /**
   * Defines an empty generic object array
   */
  public static final Object[] EMPTY_ARRAY = new Object[] {};
  /**
   * Defines an empty {@link Void} object array
   */
  public static final Void[] EMPTY_VOID_ARRAY = new Void[] {};

  /**
   * Attempts to cast the object argument as the generic argument type. If the
   * operation fails, null is returned.
   * 
   * @param <T>
   *          the target type to aim for
   * @param o
   *          the object to attempt to cast
   * @param type
   *          the target type to aim for
   * @return the casted value or null if the cast operation is invalid
   */
  @SuppressWarnings("unchecked")
  public static <T> T as(Object o, Class<T> type) {
    // A null o is never an instance, so a null input returns null.
    return type.isInstance(o) ? (T) o : null;
  }

  /**
   * Attempts to cast the value to the desired type (T). If the object value and
   * destination types are identical, no conversion is performed, otherwise,
   * {@link Converter converter} methods are used to attempt the conversion.
   * <p>
   * <b> If the conversion is not supported, an {@link IllegalArgumentException}
   * is thrown. </b>
   * 
   * @param <T>
   *          the desired cast type
   * @param value
   *          the object to attempt to cast
   * @param type
   *          the destination object type class instance
   * @return the casted value
   * @throws IllegalArgumentException
   *           if the conversion operation is not explicitly coded an defined
   *           in the
   *           {@link com.lorvadex.utilities.Converter#convert convert}
   *           method
   * @throws ParseException
   *           if a parse oeprations is attempted and fails
   * @throws IOException
   *           if an IO operations fails
   */
  public static <T> T castTo(Object value, Class<T> type)
      throws IllegalArgumentException, ParseException, IOException {
    return castTo(value, type, CAST_STRINGS);
  }

  /**
   * Attempts to cast the value to the desired type (T)
   * 
   * @param <T>
   *          the desired cast type
   * @param value
   *          the object to attempt to cast
   * @param type
   *          the destination object type class instance
   * @param castStrings
   *          a flag indicating whether or not string values should be cast to
   *          the most appropriate types (for example numbers or booleans)
   * @return the casted value
   * @throws IllegalArgumentException
   *           if the conversion operation is not explicitly coded an defined
   *           in the
   *           {@link com.lorvadex.utilities.Converter#convert convert}
   *           method
   * @throws ParseException
   *           if a parse oeprations is attempted and fails
   * @throws IOException
   *           if an IO operations fails
   */
  public static <T> T castTo(Object value, Class<T> type, boolean castStrings)
      throws IllegalArgumentException, ParseException, IOException {
    // When castStrings is set, a string is first turned into its best-fitting typed value, so "42"
    // reaches Converter as a number rather than as text.
    return castStrings && value instanceof String
        ? Converter.convert(Strings.getCastedValue((String) value), type)
        : Converter.convert(value, type);
  }

  /**
   * Safely compares the value parameter against the other parameter. The method
   * also handles null objects
   * 
   * @param value
   *          the left hand side parameter
   * @param other
   *          the right hand side parameter
   * @return true if the values are equivalent or both are null
   */
  public static boolean equals(Object value, Object other) {
    // The comparison uses value's own equals, so asymmetric equals implementations can give
    // different answers when the arguments are swapped.
    return value == null ? other == null : value.equals(other);
  }

  /**
   * Returns the first non-null value in the parameters list. If surrounding
   * code handles null returns considers empty strings as non-null, this
   * operation can be used to determine the desired return value.
   * 
   * @param <T>
   *          the base generic type parameter
   * @param objects
   *          the objects to process
   * @return the first non-null value or null if no such instance exists
   */
  public static <T> T firstNotNull(T... objects) {
    T result = null;

    // A null varargs array throws NullPointerException here; an empty array returns null.
    for (T val : objects) {
      if (val != null) {
        result = val;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the first non-null value in the parameters list. If surrounding
   * code handles null returns considers empty strings as null, this operation
   * can be used to determine the desired return value.
   * 
   * @param <T>
   *          the base generic type parameter
   * @param objects
   *          the objects to process
   * @return the first non-null, non empty string value or null if no such
   *         instance exists
   */
  public static <T> T firstNotNullOrEmpty(T... objects) {
    T result = null;

    for (T val : objects) {
      // Emptiness follows isNotNullOrEmpty, so empty strings, empty collections and empty arrays
      // are skipped.
      if (isNotNullOrEmpty(val)) {
        result = val;
        break;
      }
    }
    return result;
  }

  /**
   * Gets default value of the specified type. This operation always returns the
   * default instance for a given type except for CHAR, BYTE, INT, SHORT, LONG,
   * FLOAT, and DOUBLE, in which case it returns the type zero representation.
   * <p>
   * <b> If the type does not represent a primitive or a primitive wrapping
   * type, and the default instance cannot be created, null is returned </b>
   * 
   * @param <T>
   *          the generic type to return
   * @param type
   *          the type to get default value instance from
   * @return the default value
   */
  @SuppressWarnings("unchecked")
  public static <T> T getDefaultValue(Class<?> type) {
    Object result = null;

    try {
      // Both wrapper classes and primitive classes like int.class are matched. Array types other
      // than byte[] and Byte[] reach newInstance and fail there, so the result is null.
      result = (type == Boolean.class || type == boolean.class ? false
          : type == Byte.class || type == byte.class
          ? (byte) 0
          : type == byte[].class
              ? new byte[0]
              : type == Byte[].class
                  ? new Byte[0]
                  : type == Short.class || type == short.class
                      ? (short) 0
                      : type == Integer.class || type == int.class
                          ? 0
                          : type == Long.class || type == long.class
                              ? 0L
                              : type == Float.class || type == float.class
                                  ? 0.0f
                                  : type == Double.class || type == double.class
                                      ? 0.0
                                      : type == Character.class || type == char.class
                                          ? (char) 0
                                          : type.newInstance());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return (T) result;
  }

  /**
   * Gets default value of the specified type. This operation always returns the
   * default instance for a given type except for CHAR, BYTE, INT, SHORT, LONG,
   * FLOAT, and DOUBLE, in which case it returns the type zero representation.
   * <p>
   * <b> If the type does not represent a primitive or a primitive wrapping
   * type, and the default instance cannot be created, null is returned </b>
   * 
   * @param <T>
   *          the generic type to return
   * @param type
   *          the type to get default value instance from
   * @return the default value
   */
  @SuppressWarnings("unchecked")
  public static <T> T getDefaultValue(Type type) {
    // If Reflection.getClass returns null, the call above fails inside its try block and null is
    // returned.
    return (T) getDefaultValue(Reflection.getClass(type));
  }

  /**
   * Checks if value equals any of the provided parameters. If the value is not
   * found and wholeMatch is set to false, the string representation of values
   * are tested for inclusion
   * <p>
   * <font size="6">Deprecation</font></br>
   * For large collection operations, the list is first converted into an array,
   * and then recursively passed into this method. Due to the repeated
   * redefinition of the values object, performance is sacrificed, option field
   * value tests become redundant, and tests results memory is not leveraged
   * when a matching result is tested
   * 
   * @param value
   *          the value to search for
   * @param wholeMatch
   *          indicates whether or not substring matches should be used instead
   *          of exact matching semantics
   * @param caseSensitive
   *          indicates whether or not a case sensitive search is performed
   * @param trimValues
   *          indicates whether or not space characters surrounding string
   *          values should be trimmed or disregarded
   * @param searchNested
   *          indicates whether or not nested collection values should be
   *          searched
   * @param values
   *          the values to search in
   * @return true if value equals or contains the provided parameters, false
   *         otherwise
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Deprecated
  public static boolean in(Object value, boolean wholeMatch,
      boolean caseSensitive, boolean trimValues, boolean searchNested,
      Object... values) {
    boolean result = false;

    if (value != null) {
      String strValue = value.toString();
      // Only the search value is trimmed here; each candidate is trimmed separately below.
      strValue = trimValues ? strValue.trim() : strValue;

      for (Object obj : values) {
        // Stops as soon as an earlier candidate, nested or flat, has matched.
        if (result) {
          break;
        }

        if (obj == null) {
          continue;
        } else if (searchNested && !(obj instanceof String)) {
          if (obj instanceof Iterable) {
            try {
              for (Object o : (Iterable) obj) {
                result = in(value, wholeMatch, caseSensitive, trimValues,
                    searchNested, new Object[]{ o });

                if (result) {
                  break;
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            if (result) {
              break;
            }
          }

          // The cast to Object[] throws for primitive arrays; that is caught, and the array is
          // then compared by its toString below.
          if (obj.getClass().isArray()) {
            try {
              result = in(value, wholeMatch, caseSensitive, trimValues,
                  searchNested, (Object[]) obj);

              if (result) {
                break;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        // This runs for container candidates too, so a collection can also match by its own
        // toString.
        if (value.equals(obj)) {
          result = true;
        } else {
          String objStr = obj.toString();
          objStr = trimValues ? objStr.trim() : objStr;

          if (wholeMatch) {
            if (!caseSensitive) {
              result = strValue.equalsIgnoreCase(objStr);
            } else {
              result = strValue.equals(objStr);
            }
          } else if (!caseSensitive) {
            result =
                Pattern.compile(Pattern.quote(objStr), Pattern.CASE_INSENSITIVE)
                    .matcher(strValue).find();
          } else {
            result = strValue.contains(objStr);
          }
        }
      }
    }

    return result;
  }

  /**
   * Checks if the <code>value</code> parameter is contained within the
   * <code>iterable</code> parameter, using the default or provided Equality
   * comparer.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param comparer
   *          the equality comparer, setting the comparer to null will default
   *          to using a
   *          {@link com.lorvadex.utilities.data.DefaultEqualityComparer}
   *          instance
   * @param iterable
   *          the items to search in
   * @return true if the value is contained within the iterable, false
   *         otherwise
   */
  public static <T> boolean in(T value, IEqualityComparer<T> comparer,
      Iterable<T> iterable) {
    if (iterable != null) {
      // A null comparer falls back to DefaultEqualityComparer.
      comparer =
          comparer != null ? comparer : new DefaultEqualityComparer<T>();

      for (T t : iterable) {
        if (comparer.equals(value, t)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks if the <code>value</code> parameter is contained at least ones,
   * within the <code>iterable</code> parameter, using the default or provided
   * Equality comparer.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param comparer
   *          the equality comparer, setting the comparer to null will default
   *          to using a
   *          {@link com.lorvadex.utilities.data.DefaultEqualityComparer}
   *          instance
   * @param iterables
   *          the iterables to search in
   * @return true if the value is contained within the iterable, false
   *         otherwise
   */
  public static <T> boolean in(T value, IEqualityComparer<T> comparer,
      Iterable<T>... iterables) {
    // Null iterables inside the array are skipped rather than failing.
    if (iterables != null) {
      comparer =
          comparer != null ? comparer : new DefaultEqualityComparer<T>();

      for (Iterable<T> iterable : iterables) {
        if (iterable != null) {
          for (T t : iterable) {
            if (comparer.equals(value, t)) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Checks if the <code>value</code> parameter is contained at least ones,
   * within the <code>values</code> parameter, using the default or provided
   * Equality comparer.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param comparer
   *          the equality comparer, setting the comparer to null will default
   *          to using a
   *          {@link com.lorvadex.utilities.data.DefaultEqualityComparer}
   *          instance
   * @param values
   *          the values to search in
   * @return true if the value is contained within the iterables, false
   *         otherwise
   */
  public static <T> boolean in(T value, IEqualityComparer<T> comparer,
      T... values) {
    if (values != null) {
      comparer =
          comparer != null ? comparer : new DefaultEqualityComparer<T>();

      for (int i = 0; i < values.length; i++) {
        if (comparer.equals(value, values[i])) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks if the <code>value</code> parameter is contained at least ones,
   * within the <code>values</code> parameter or any of the
   * <code>iterables</code> parameters.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param iterable
   *          the iterable to search in
   * @return true if the value is contained within the iterables, false
   *         otherwise
   */
  public static <T> boolean in(T value, Iterable<T> iterable) {
    return in(value, null, iterable);
  }

  /**
   * Checks if the <code>value</code> parameter is contained at least ones,
   * within the <code>values</code> parameter or any of the
   * <code>iterables</code> parameters.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param iterables
   *          the iterables to search in
   * @return true if the value is contained within the iterables, false
   *         otherwise
   */
  public static <T> boolean in(T value, Iterable<T>... iterables) {
    // The cast selects the Iterable varargs overload over the T varargs one.
    return in(value, (IEqualityComparer<T>) null, iterables);
  }

  /**
   * Checks if the <code>value</code> parameter is contained at least ones,
   * within the <code>values</code> parameter or any of the
   * <code>iterables</code> parameters.
   * 
   * @param <T>
   *          the iterable's type
   * @param value
   *          the value to check for inclusion
   * @param values
   *          the values to search in
   * @return true if the value is contained within the iterables, false
   *         otherwise
   */
  public static <T> boolean in(T value, T... values) {
    // A null comparer argument makes the called overload use DefaultEqualityComparer.
    return in(value, null, values);
  }

  /**
   * Checks if the instance is non-null or empty.
   * <p>
   * If the instance is {@link Collection#size() sized} and has a size less than
   * or equal to 0, the instance is considered empty
   * <p>
   * If the instance is an {@link Array array}, an attempt to get the length of
   * the array is performed using reflection methods. If the array size is less
   * than or equal to 0, the instance is considered empty
   * 
   * @param o
   *          the object to test for null values
   * @return true if the object is not null or empty, false otherwise
   */
  public static boolean isNotNullOrEmpty(Object o) {
    return !isNullOrEmpty(o);
  }

  /**
   * Gets a flag indicating whether or not the instance is non-null or empty.
   * <p>
   * If the instance is {@link Collection#size() sized} and has a size less than
   * or equal to 0, the instance is considered empty
   * <p>
   * If the instance is an {@link Array array}, an attempt to get the length of
   * the array is performed using reflection methods. If the array size is less
   * than or equal to 0, the instance is considered empty
   * 
   * @param o
   *          the object to test for null values
   * @return true if the object is null or empty, false otherwise
   */
  public static boolean isNullOrEmpty(Object o) {
    boolean result = false;

    if (o == null) {
      result = true;
    }

    else if (o instanceof String) {
      result = Strings.isNullOrEmpty((String) o);
    } else {
      try {
        if (o instanceof Iterable) {
          // Collections report emptiness directly; for other Iterables the size method is looked
          // up reflectively, so one without a public size() throws; that is caught, and the
          // object counts as not empty.
          result = o instanceof Collection ? ((Collection<?>) o).isEmpty()
              : (int) o.getClass().getMethod("size").invoke(o) <= 0 ? true
                  : false;
        }

        // The array check uses Array.getLength, so it works for primitive arrays too.
        if (o.getClass().isArray()) {
          result = Array.getLength(o) <= 0 ? true : false;
        }
      } catch (Exception e) {
        System.out.print(e);
      }
    }

    return result;
  }

  /**
   * Attempts to cast the object parameter to the desired parameter type. If
   * successful, the object is properly casted and the value is returned.
   * However, if unsuccessful, the zero representation for the cast type is
   * returned. Surround code should ensure to properly handle possible return
   * values.
   * 
   * @param <T>
   *          the desired cast type
   * @param value
   *          the value to be casted
   * @param type
   *          the desired cast type
   * @return the casted value or the zero representation if the cast is invalid
   *         or fails
   */
  public static <T> T safeCastTo(Object value, Class<T> type) {
    T defValue = null;
    try {
      // Primitive class tokens get their zero value from getDefaultValue, like their wrappers.
      defValue = getDefaultValue(type);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return safeCastTo(value, type, defValue);
  }

  /**
   * Attempts to cast the object parameter to the desired parameter type. If
   * successful, the object is properly casted and the value is returned.
   * However, if unsuccessful, the zero representation for the cast type is
   * returned. Surround code should ensure to properly handle possible return
   * values.
   * 
   * @param <T>
   *          the desired cast type
   * @param value
   *          the value to be casted
   * @param type
   *          the desired cast type
   * @param castStrings
   *          a flag indicating whether or not string values should be cast to
   *          the most appropriate types (for example numbers or booleans)
   * @param defValue
   *          the default value to return in case of a failure
   * @return the casted value or the zero representation if the cast is invalid
   *         or fails
   */
  public static <T> T safeCastTo(Object value, Class<T> type,
      boolean castStrings, T defValue) {
    // A null value short-circuits to defValue without calling Converter.
    if (value == null) {
      return defValue;
    } else {
      try {
        return castTo(value, type, castStrings);
      } catch (Exception e) {
        // Any conversion failure, checked or unchecked, falls back to defValue.
        e.printStackTrace();
      }
    }

    return defValue;
  }

  /**
   * Attempts to cast the object parameter to the desired parameter type. If
   * successful, the object is properly casted and the value is returned.
   * However, if unsuccessful, the zero representation for the cast type is
   * returned. Surround code should ensure to properly handle possible return
   * values.
   * 
   * @param <T>
   *          the desired cast type
   * @param value
   *          the value to be casted
   * @param type
   *          the desired cast type
   * @param defValue
   *          the default value to return in case of a failure
   * @return the casted value or the default representation if the cast is
   *         invalid or fails
   */
  public static <T> T safeCastTo(Object value, Class<T> type, T defValue) {
    return safeCastTo(value, type, false, defValue);
  }

  /**
   * Checks whether the value is null or not. If the value is not null the
   * <i>.toString()</i> method value is returned, otherwise, an empty string is
   * returned
   * 
   * @param value
   *          the value to perform the null check on
   * @return a string representation of the object or an empty string if null
   *         values are passed
   */
  public static String safeToString(Object value) {
    return value == null ? "" : value.toString();
  }

  /**
   * Helper method for defaulting null instances to their zero value
   * representations
   * 
   * @param <T>
   *          the value type
   * @param value
   *          the value to check
   * @return the valueOf the value parameter or its type zero instance
   */
  public static <T> T valueOrDefault(T value) {
    // value.getClass() throws NullPointerException when value is null, so this overload cannot
    // default a null argument.
    return valueOrDefault(value, getDefaultValue(value.getClass()));
  }

  /**
   * Helper method for defaulting null instances to their zero value
   * representations
   * 
   * @param <T>
   *          the value type
   * @param value
   *          the value to check
   * @param defValue
   *          the default value
   * @return the valueOf the value parameter or its type zero instance
   */
  public static <T> T valueOrDefault(T value, T defValue) {
    return value == null ? defValue : value;
  }

}
