package com.lorvadex.utilities;

/**
 * Provides basic hash code handling functionality.
 */
public final class HashCodes {
  /**
   * The seed for the hash calculator.
   */
  public static final int SEED = 17;
  /**
   * The offset/factor for the hash calculator.
   */
  public static final int OFFSET = 37;

  /**
   * Hashes a boolean and combines it with a resultant hash value.
   * 
   * @param result the current hash value.
   * @param data the boolean to hash into the result.
   * @return the new hash value.
   */
  public static int hash(int result, boolean data) {
    return hash(result, data ? 1 : 0);
  }

  /**
   * Hashes an object and combines it with a resultant hash value.
   * 
   * @param result the current hash value.
   * @param data the object to hash into the result.
   * @return the new hash value.
   */
  public static int hash(int result, Object data) {
    return hash(result, data != null ? data.hashCode() : 0);
  }

  /**
   * Determines whether two objects are equal where each can be null. If both objects are null they
   * are considered equal.
   * 
   * @param obj1 The first object.
   * @param obj2 The second object.
   * @return true if the two objects are considered equal, otherwise false.
   */
  public static boolean equals(Object obj1, Object obj2) {
    return obj1 == null ? obj2 == null : obj1.equals(obj2);
  }

  /**
   * Two null arrays are equal. Otherwise the arrays are equal only when they have the same length
   * and every pair of elements is equal under the null-tolerant equals above.
   */
  public static boolean equals(Object[] array1, Object[] array2) {
    if (array1 == null) {
      return array2 == null;
    }

    if (array2 == null || array1.length != array2.length) {
      return false;
    }

    for (int i = 0; i < array1.length; i++) {
      if (!equals(array1[i], array2[i])) {
        return false;
      }
    }

    return true;
  }

  /**
   * Hashes an integer and combines it with a resultant hash value.
   * 
   * @param result the current hash value.
   * @param data the integer to hash into the result.
   * @return the new hash value.
   */
  public static int hash(int result, int data) {
    // Overflow wraps silently, which is fine for a hash. For example, starting from 17 and adding
    // 5 gives 17*37+5 = 634.
    return result * OFFSET + data;
  }
}
