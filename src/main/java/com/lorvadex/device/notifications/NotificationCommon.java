/*
 * Fetches the system NotificationManager from a Context by casting
 * getSystemService(NOTIFICATION_SERVICE).
 */
package com.lorvadex.device.notifications;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationCommon {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
