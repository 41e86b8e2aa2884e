/*
 * Names the kinds of token, each with a string value, and turns text back into a constant. A
 * static map, filled once when the enum class loads, holds each constant under both its value and
 * its enum name. As a result, parse accepts either form.
 */
package com.lorvadex.attendance.bus.models;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum TokenTypes {
    Unknown(""),
    Card("Card"),
    Fob("FOB"),
    Pin("PIN");

    private static CaseInsensitiveMap<TokenTypes> _valueMap;

    static {
        _valueMap = new CaseInsensitiveMap<>(9);

        TokenTypes[] values = TokenTypes.values();
        for (TokenTypes value : values) {
            _valueMap.put(value._value, value);
            _valueMap.put(value.name(), value);
        }
    }

    TokenTypes(String value) {
        _value = value;
    }

    private String _value;
    public String getValue() { return _value; }

    public static TokenTypes parse(String value) {
        // Returns null rather than a fallback when the text matches neither a value nor a name.
        return TokenTypes.parseOrDefault(value, null);
    }

    public static TokenTypes parseOrDefault(String value, TokenTypes defaultItem) {
        TokenTypes result = _valueMap.get(value);
        return result == null ? defaultItem : result;
    }
}
