package com.lorvadex.attendance.bus.common.notifications;

/**
 * Commonly reserved identifier values for NotificationConfiguration Manager.
 *
 * NOTE: These must be unique within the entire application to ensure one does not replace another.
 */

public final class NotificationIds {

    /**
     * The counter runs in the order of the static initializers below, so reordering the fields
     * changes every id number, for example EXTRACTING is 0 and SAVING is 5.
     */
    private static volatile int _notificationIdCounter = 0;

    // Notification Ids
    public static final Integer EXTRACTING = getNextNotificationIdCounter();
    public static final Integer GENERAL = getNextNotificationIdCounter();
    public static final Integer READY = getNextNotificationIdCounter();
    public static final Integer UPLOAD = getNextNotificationIdCounter();
    public static final Integer DOWNLOADING = getNextNotificationIdCounter();
    public static final Integer SAVING = getNextNotificationIdCounter();

    // Notification Tags
    public static final String TAG_UNIVERSITY = "university";
    public static final String TAG_ROUTE_EVENT = "route_event";

    /**
     * The post-increment is not atomic even though the field is volatile; the ids above are unique
     * only because class initialization runs on one thread.
     */
    public static int getNextNotificationIdCounter() { return _notificationIdCounter++; }
}
