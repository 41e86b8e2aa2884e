package com.lorvadex.attendance.bus.common.broadcasts;

public final class BroadcastIds
{
    /**
     * Static fields initialize in textual order, so this call runs before the counter's
     * initializer below; reordering these lines changes the values handed out.
     */
    public static final Integer ACTIVITY_RECOGNITION    = getNextNotificationIdCounter();
    private static volatile int _notificationIdCounter  = 0;

    public static int getNextNotificationIdCounter() {
        return _notificationIdCounter++;
    }
}
