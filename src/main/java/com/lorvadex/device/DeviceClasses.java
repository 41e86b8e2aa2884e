package com.lorvadex.device;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Enum that is designed to hold the constants associated with the
 * various classes of devices available.
 */
public enum DeviceClasses {

    /** Device type is unknown. */
    Unknown("Unknown", "");

    /** The actual value associated with each device. */
    private final String _deviceClass;

    /** The subdirectory of the web services tied to each device by default. */
    private final String _webServicePath;

    /**
     * Both the value and the name of each device class are included as keys,
     * so we'll keep a case-insensitive map of each type instead of relying on
     * the standard Enum valueOf(..) method.
     */
    private static CaseInsensitiveMap<DeviceClasses> _enumTypes = new CaseInsensitiveMap<>();
    static {
        // Both the value and the enum name are registered, e.g. Unknown maps under "Unknown"
        // twice, and for this constant the blank web service path is not a key.
        DeviceClasses[] types = DeviceClasses.values();
        for (DeviceClasses type : types) {
            // A later constant whose value equals an earlier key would overwrite it silently, so
            // values and names must stay unique ignoring case.
            _enumTypes.put(type._deviceClass, type);
            _enumTypes.put(type.name(), type);
        }
    }

    /** Initialize a new device class instance. */
    DeviceClasses(String deviceClass, String webServicePath) {
        _deviceClass = deviceClass;
        _webServicePath = webServicePath;
    }

    /**
     * Property that returns the prefix of the server endpoints that should be
     * used by each individual device type, as each may have a few exceptions
     * to common endpoints made available for each.
     */
    public String getWebServicePath() {
        // Empty for Unknown, so paths built from it fall back to the common endpoint root.
        return _webServicePath;
    }

    @Override
    public String toString() {
        // Returns the device class value, not the enum name, so string output round-trips through
        // parse().
        return _deviceClass;
    }

    /**
     * Public static function which will return a boolean value indicating
     * if the value specified is a valid DeviceClasses type.
     */
    public static boolean isValidDeviceClass(String value) {
        return _enumTypes.containsKey(value);
    }

    /**
     * Will attempt to parse the value specified (by name or value) and return
     * the DeviceClasses enumeration type; if the value is invalid, null is
     * returned without throwing an exception. This method does not rely on case.
     */
    public static DeviceClasses parse(String value) {
        // Returns null for any unmatched value, including null input if the map allows it.
        return _enumTypes.get(value);
    }

    /**
     * Will attempt to parse the value specified (by name or value) and return
     * the DeviceClasses enumeration type; if the value is invalid, the default
     * value specified on this method is returned back to the caller. This
     * method does not rely on case.
     */
    public static DeviceClasses parseOrDefault(String value, DeviceClasses defaultValue) {
        // Any unknown or misspelled value quietly becomes the default rather than failing.
        DeviceClasses deviceClass = _enumTypes.get(value);
        if (deviceClass == null) {
            return defaultValue;
        } else {
            return deviceClass;
        }
    }

}
