package com.lorvadex.utilities.security;

import java.util.HashMap;
import java.util.Map;

/**
 * User access levels used to protect access to resources and components.
 *
 */
public enum UserAccessLevels {
    /** The user level access. */
    User("user"),
    /** The guest level access. */
    Guest("guest"),
    /** The elevated (power-user) access level. */
    PowerUser("power_user"),
    /** The administrative access level. */
    Administrator("administrator"),
    /** The full right access level. */
    Root("root");

    /**
     * Holds both the lowercase _type and the lowercase constant name. For example, "power_user"
     * and "poweruser" both map to PowerUser.
     */
    private static Map<String, UserAccessLevels> _enumTypes = new HashMap<String, UserAccessLevels>();

    static {
        // Runs after the constants are built, because enum constants initialize before other
        // static members.
        UserAccessLevels[] types = UserAccessLevels.values();
        for (UserAccessLevels level : types) {
            _enumTypes.put(level._type, level);
            _enumTypes.put(level.name().toLowerCase(), level);
        }
    }

    private final String _type;

    UserAccessLevels(String type) {
        this._type = type;
    }

    /**
     * Gets the name of this enumeration.
     * @return String name of this enumerated type.
     */
    public String toString() {
        // Returns the lowercase type, such as "power_user", not the constant name, so it is not
        // valid input for valueOf.
        return _type;
    }

    /**
     * Returns a value indicating whether the given string represents
     * a valid user access level value.
     *
     * @param value String value to check.
     * @return True, if the value string references a user access level; otherwise false.
     */
    public static boolean isValidAccessLevel(String value) {
        // A null value throws NullPointerException. Matching ignores case.
        return _enumTypes.containsKey(value.toLowerCase());
    }

    /**
     * Returns the enumerated type for the given string.
     *
     * @param value String value to parse.
     * @return Returns <code>UserAccessLevels</code> that corresponds
     * to the given value.
     */
    public static UserAccessLevels parse(final String value) {
        // Returns null when nothing matches. Use parseOrDefault to avoid the null.
        return _enumTypes.get(value.toLowerCase());
    }

    /**
     * Returns the enumerated type for the given string.
     *
     * @param value String value to parse.
     * @param defaultValue UserAccessLevels to return if the given value does not reference a valid access level.
     * @return Returns UserAccessLevels that corresponds
     * to the given value or <code>defaultValue</code> if the given <code>value</code> does not
     * reference a valid access level.
     */
    public static UserAccessLevels parseOrDefault(final String value, UserAccessLevels defaultValue) {
        // A null value still throws NullPointerException; only unknown strings fall back to
        // defaultValue.
        UserAccessLevels result = _enumTypes.get(value.toLowerCase());
        if (result == null) return defaultValue;
        else return result;
    }
}
