/*
 * Lists how an attendance entry was recorded, each with a short code, and maps text back to a
 * constant. A final static map built when the class loads keys each constant by its code and by
 * its enum name. parseOrDefault returns the given fallback when the text matches neither.
 */
package com.lorvadex.attendance.bus.models.attendance;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum EntryTypes {
    Unknown(""),
    Manual("M"),
    Scan("S");

    private static final CaseInsensitiveMap<EntryTypes> _codeMappings;

    static {
        _codeMappings = new CaseInsensitiveMap<>(4);

        EntryTypes[] values = EntryTypes.values();
        for (EntryTypes value : values) {
            _codeMappings.put(value._entryTypeCode, value);
            _codeMappings.put(value.name(), value);
        }
    }

    EntryTypes(String entryCodeRaw) {
        _entryTypeCode = entryCodeRaw;
    }

    private String _entryTypeCode;
    public String getCode() { return _entryTypeCode; }

    public static EntryTypes parse(String value) {
        return EntryTypes.parseOrDefault(value, null);
    }

    public static EntryTypes parseOrDefault(String value, EntryTypes defaultItem) {
        EntryTypes result = _codeMappings.get(value);

        return result == null ? defaultItem : result;
    }
}
