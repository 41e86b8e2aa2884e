package com.lorvadex.attendance.bus.common.storage;

import com.lorvadex.utilities.Strings;

/**
 * Generic storage related utility methods, such as handling file extensions; these are not
 * related to MediaUtility or any other form of UI output.
 */

public final class StorageUtility {

    public static final String TAG = "StorageUtility";

    /**
     * Null, empty or whitespace-only extensions fall back to the default extension.
     */
    public static String fileExtensionOrDefault(String extension, String defaultExtension) {

        if (Strings.isNullOrWhitespace(extension)) { return defaultExtension; }

        return extension;
    }

    public static String getNormalizedFileExtensionOrDefault(String extension, String defaultExtension) {

        return normalizeFileExtension(fileExtensionOrDefault(extension, defaultExtension));
    }

    public static String normalizeFileExtension(String extension) {

        if (Strings.isNotNullOrWhitespace(extension)) {

            String trimmed = extension.trim();
            // Adds the leading dot if missing and lowercases the result, so " JPG " becomes
            // ".jpg".
            return (!trimmed.startsWith(".") ? "." + trimmed : trimmed).toLowerCase();
        }

        // Returns an empty string, not null, when no usable extension is given.
        return "";
    }
}
