package com.lorvadex.utilities;

import java.lang.ref.Reference;

/**
 * Contains static helper methods for performing validation and operations on
 * {@link Reference} types.
 */
public final class References {

  /**
   * Attempts to clear the reference using the {@link Reference#clear()}
   * method, only iff, the reference is not null
   * 
   * @param <T>
   *          the reference's wrapped type
   * @param reference
   *          the reference to clear
   */
  public static <T> void safeClear(Reference<T> reference) {
    // Null references are ignored, so this can be called on fields that were never assigned.
    if (reference != null) {
      reference.clear();
    }
  }

  /**
   * Safely gets the value of the reference without raising an exception or
   * error. If the reference is null, or an error occurs when atemptin to
   * fetch the value, the method returns null
   * <p>
   * It is up to surrounding code to appropriately handle the case when the
   * returned value is null
   * 
   * @param <T>
   *          the reference's wrapped type
   * @param reference
   *          the reference object to fetch the wrapped value from
   * @return the value referenced by the reference object or null if an error
   *         occurs
   */
  public static <T> T safeGetValue(Reference<T> reference) {
    if (reference != null) {
      try {
        // get may legitimately return null once the referent has been cleared or collected, so
        // null does not always mean an error.
        return reference.get();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }
}
