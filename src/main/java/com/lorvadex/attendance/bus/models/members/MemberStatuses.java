/*
 * Member status values, each found through a static map by its code or its constant name. parse
 * returns null for anything unmatched, and parseOrDefault returns the given default instead.
 */
package com.lorvadex.attendance.bus.models.members;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum MemberStatuses {

    Unknown(""),
    Active("A"),
    Inactive("I"),
    ;

    private String _code;

    MemberStatuses(String code) {
        _code = code;
    }

    public String getCode() {
        return _code;
    }

    public static MemberStatuses parse(String value) {
        return parseOrDefault(value, null);
    }

    public static MemberStatuses parseOrDefault(String value, MemberStatuses defaultValue) {
        MemberStatuses result = _valueMap.get(value);
        return (result == null) ? defaultValue : result;
    }

    /**
     * Must stay above the static block, because static initializers run in textual order and the
     * map has to exist before the loop fills it.
     */
    private static CaseInsensitiveMap<MemberStatuses> _valueMap = new CaseInsensitiveMap<>(9);

    static {
        for (MemberStatuses value : MemberStatuses.values()) {
            _valueMap.put(value._code, value);
            _valueMap.put(value.name(), value);
        }
    }
}
