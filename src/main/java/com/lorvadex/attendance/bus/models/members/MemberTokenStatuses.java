/*
 * Token status values, each found through a static map by its code or its constant name. parse
 * returns null for anything unmatched; parseOrDefault returns the caller's default.
 */
package com.lorvadex.attendance.bus.models.members;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum MemberTokenStatuses {

    Unknown(""),
    Active("A"),
    Void("V"),
    ;

    private String _code;

    MemberTokenStatuses(String code) {
        _code = code;
    }

    public String getCode() {
        return _code;
    }

    public static MemberTokenStatuses parse(String value) {
        return parseOrDefault(value, null);
    }

    public static MemberTokenStatuses parseOrDefault(String value, MemberTokenStatuses defaultValue) {
        MemberTokenStatuses result = _valueMap.get(value);
        return (result == null) ? defaultValue : result;
    }

    private static CaseInsensitiveMap<MemberTokenStatuses> _valueMap = new CaseInsensitiveMap<>(9);

    static {
        for (MemberTokenStatuses value : MemberTokenStatuses.values()) {
            // Both keys point to the same constant, so parse("V") and parse("Void") both return
            // Void. This map field is declared above the block, so it exists before the loop runs.
            _valueMap.put(value._code, value);
            _valueMap.put(value.name(), value);
        }
    }
}
