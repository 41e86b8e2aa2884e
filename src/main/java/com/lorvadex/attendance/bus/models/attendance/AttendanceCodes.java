/*
 * Lists attendance codes with their short code strings and converts text back to a constant. A
 * static map built when the class loads holds each constant under its code and under its enum
 * name. parse returns null for text that matches neither, while parseOrDefault returns the
 * caller's fallback instead.
 */
package com.lorvadex.attendance.bus.models.attendance;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum AttendanceCodes {
    Unknown(""),
    Absent("A"),
    Present("P");

    private static CaseInsensitiveMap<AttendanceCodes> _valueMap;

    static {
        _valueMap = new CaseInsensitiveMap<>(9);

        AttendanceCodes[] values = AttendanceCodes.values();
        for (AttendanceCodes value : values) {
            _valueMap.put(value._code, value);
            _valueMap.put(value.name(), value);
        }
    }

    AttendanceCodes(String code) {
        _code = code;
    }

    private String _code;

    public String getCode() { return _code; }

    public static AttendanceCodes parse(String value) {
        return AttendanceCodes.parseOrDefault(value, null);
    }

    public static AttendanceCodes parseOrDefault(String value, AttendanceCodes defaultItem) {
        AttendanceCodes result = _valueMap.get(value);

        return result == null ? defaultItem : result;
    }
}
