package com.lorvadex.attendance.bus.common.broadcasts;

public final class BroadcastIds
{
    /**
     * Static fields initialize in textual order, so this call runs before the counter's
     * declaration below; the counter has no initializer, so the id taken here is not handed out
     * again.
     */
    public static final Integer ACTIVITY_RECOGNITION    = getNextNotificationIdCounter();
    private static volatile int _notificationIdCounter;

    public static int getNextNotificationIdCounter() {
        return _notificationIdCounter++;
    }
}
