package com.lorvadex.attendance.bus.common.permissions;

/**
 * Constants to be used as 'request ids' for requesting specific permissions
 */

public class PermissionConstants {

    /**
     * These values are returned to the permission result callback so the caller can tell which
     * request finished.
     */
    public static final int REQUEST_ID_DEFAULT_APP_PERMISSIONS = 0;
    public static final int REQUEST_ID_ENABLE_LOCATION_REPORTING = 1;
    public static final int REQUEST_ID_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_ID_WRITE_EXTERNAL_STORAGE = 3;
}
