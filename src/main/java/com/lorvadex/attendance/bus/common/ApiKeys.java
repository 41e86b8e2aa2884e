/*
 * Holds one compile-time string constant used as an external API key.
 */
package com.lorvadex.attendance.bus.common;

public final class ApiKeys {
   public static final String BUG_SENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
}
