/*
 * Maps content-encoding tokens to enum constants and back. A static map is filled once when the
 * enum loads and is keyed by both each constant's token and its Java name. The parse methods look
 * up trimmed input there and fall back to null or a caller's default, while getValue and toString
 * give the token.
 */
package com.lorvadex.utilities.net;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum ContentEncodings {
    Deflate("deflate"),
    Gzip("gzip");

    public static final ContentEncodings DEFAULT_CONTENT_ENCODING = ContentEncodings.Gzip;

    private static CaseInsensitiveMap<ContentEncodings> _valueMap = new CaseInsensitiveMap<>();

    static {
        for (ContentEncodings item : ContentEncodings.values()) {
            _valueMap.put(item._value, item);
            _valueMap.put(item.name(), item);
        }
    }

    private final String _value;

    private ContentEncodings(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public static boolean isValidRequestHeader(String userValue) {
        return parse(userValue) != null;
    }

    public static ContentEncodings parse(String userValue) {
        return parseOrDefault(userValue, null);
    }

    public static ContentEncodings parseOrDefault(String userValue, ContentEncodings defaultValue) {
        ContentEncodings result = null;
        // The input goes through Strings.safeTrim before the lookup. A miss yields defaultValue,
        // which parse passes as null and isValidRequestHeader turns into false.
        if ((result = _valueMap.get(Strings.safeTrim(userValue))) == null) {
            return defaultValue;
        } else {
            return result;
        }
    }

    @Override
    public String toString() {
        return _value;
    }
}
