/*
 * Lists attendance states, each with a display title and an in/out code, and parses text back into
 * a state. Titles are read from app resources once, when the enum class is first initialized. The
 * static lookup map then registers each state under its code, its enum name and that title.
 */
package com.lorvadex.attendance.bus.models.attendance;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum AttendanceStates {
    Absent(R.string.attendance_state_absent, ""),
    On(R.string.attendance_state_on, "i"),
    Off(R.string.attendance_state_off, "o");

    private static CaseInsensitiveMap<AttendanceStates> _codeMappings;

    static {
        _codeMappings = new CaseInsensitiveMap<>(9);

        AttendanceStates[] values = AttendanceStates.values();
        for (AttendanceStates value : values) {
            _codeMappings.put(value._inOutCode, value);
            _codeMappings.put(value.name(), value);
            // Registering titles lets text produced by toString be parsed back into the same
            // state.
            _codeMappings.put(value._title, value);
        }
    }

    AttendanceStates(int titleResId, String inOutCodeRaw) {
        _title = App.getResourceString(titleResId);
        _inOutCode = inOutCodeRaw;
    }

    private String _inOutCode;
    public String getInOutCode() { return _inOutCode; }

    private String _title;
    public String getTitle() { return _title; }

    public static AttendanceStates parse(String value) {
        return AttendanceStates.parseOrDefault(value, null);
    }

    public static AttendanceStates parseOrDefault(String value, AttendanceStates defaultItem) {
        AttendanceStates result = _codeMappings.get(value);

        return result == null ? defaultItem : result;
    }

    /**
     * Returns the resource title instead of the enum name, so any place that renders a state as
     * text shows the title.
     */
    @Override
    public String toString() {
        return _title;
    }
}
