package com.lorvadex.utilities;

import java.util.UUID;

/**
 * UUID Helper Class
 */
public final class Uuids {
	// ========================================================================
	// Class fields
	// ========================================================================
	/**
	 * UUID component separator.
	 */
	public final static String UUID_SEPARATOR = "-";

	// ========================================================================
	// Functions
	// ========================================================================
	/**
	 * Creates a new random UUID value without any separators.
	 *
	 * @see UUID#randomUUID()
	 */
	public static String getRandomUuidSansSeparators() {
		final String uuidString = UUID.randomUUID().toString();
		// Safe to use as a regex because "-" has no special meaning outside a character class, so
		// a standard 36-character UUID becomes 32 hex characters.
		final String result = uuidString.replaceAll(UUID_SEPARATOR, Strings.EMPTY);

		return result;
	}
}
