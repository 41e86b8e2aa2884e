package com.lorvadex.device;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Enum class which is used to manage all the valid environments that the user
 * can target.
 */
public enum DeviceEnvironments {
    /** Development environment. */
    Development("dev"),

    /** Production environment; this is the default environment. */
    Production("prod"),

    /**
     * Training environment, which lets users work with the functionality in a
     * "playpen" without them having to worry about data integrity and
     * consequences.
     */
    Training("trng");

    /** The actual value associated with each environment. */
    private final String _environment;

    /**
     * Both the value and the name of each environment are included as keys,
     * so we'll keep a case-insensitive map of each type instead of relying on
     * the standard Enum valueOf(..) method.
     */
    private static CaseInsensitiveMap<DeviceEnvironments> _enumTypes = new CaseInsensitiveMap<>();
    static {
        DeviceEnvironments[] types = DeviceEnvironments.values();
        for (DeviceEnvironments type : types) {
            _enumTypes.put(type._environment, type);
            _enumTypes.put(type.name(), type);
        }
    }

    /** Initialize a new device environment instance. */
    DeviceEnvironments(String environment) {
        this._environment = environment;
    }

    @Override
    public String toString() {
        return _environment;
    }

    /**
     * Public static function which will return a boolean value indicating
     * if the value specified is a valid DeviceEnvironments type.
     */
    public static boolean isValidEnvironment(String value) {
        return _enumTypes.containsKey(value);
    }

    /**
     * Will attempt to parse the value specified (by name or value) and return
     * the DeviceEnvironments enumeration type; if the value is invalid, null is
     * returned without throwing an exception.  This method does not rely
     * on case.
     */
    public static DeviceEnvironments parse(String value) {
        return _enumTypes.get(value);
    }

    /**
     * Will attempt to parse the value specified (by name or value) and return
     * the DeviceEnvironments enumeration type; if the value is invalid, the
     * default value specified on this method is returned back to the caller.
     * This method does not rely on case.
     */
    public static DeviceEnvironments parseOrDefault(String value, DeviceEnvironments defaultValue) {
        DeviceEnvironments environment = _enumTypes.get(value);
        if (environment == null) {
            return defaultValue;
        } else {
            return environment;
        }
    }

}
