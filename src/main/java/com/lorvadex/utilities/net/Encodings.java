/*
 * Maps character-set names to enum constants and back, in the same way as the content-encoding
 * enum. A static map is keyed by each constant's charset name and its Java name and is looked up
 * with trimmed input, giving null or a caller's default on a miss.
 */
package com.lorvadex.utilities.net;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum Encodings {
    Utf8("UTF-8"),
    Utf16("UTF-16"),
    UsAscii("US-ASCII"),
    Ascii("ASCII"),
    Iso88591("ISO-8859-1"),
    ;

    /**
     * UrlUtility falls back to DEFAULT_CONTENT_CHARSET when its encode or decode gets a null
     * charset.
     */
    public static final Encodings DEFAULT_CONTENT_CHARSET = Encodings.Iso88591;
    public static final Encodings DEFAULT_PROTOCOL_CHARSET = Encodings.UsAscii;

    private static CaseInsensitiveMap<Encodings> _valueMap = new CaseInsensitiveMap<>();

    static {
        for (Encodings item : Encodings.values()) {
            _valueMap.put(item._value, item);
            _valueMap.put(item.name(), item);
        }
    }

    private final String _value;

    private Encodings(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public static boolean isValidRequestHeader(String userValue) {
        return parse(userValue) != null;
    }

    public static Encodings parse(String userValue) {
        return parseOrDefault(userValue, null);
    }

    public static Encodings parseOrDefault(String userValue, Encodings defaultValue) {
        Encodings result = null;
        // Both Utf8's "UTF-8" and its name "Utf8" resolve to Utf8, and anything not in the map
        // gives defaultValue.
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
