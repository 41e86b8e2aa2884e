/*
 * Cancels notifications through the system NotificationManager, looked up from the application
 * context on each call: all of the app's notifications, one by id, or one by tag and id.
 */
package com.lorvadex.attendance.bus.common.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.lorvadex.attendance.bus.App;

public final class NotificationUtility {

    public static void clearAllNotifications() {

        Context context = App.getContext();

        NotificationManager mNotificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancelAll();
    }

    public static void clearNotifications(int id) {

        Context context = App.getContext();

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(id);
    }

    /**
     * Android matches tagged notifications on tag and id together, so one posted with a tag needs
     * this overload, while the id-only overload matches untagged ones.
     */
    public static void clearNotifications(String tag, int id) {

        Context context = App.getContext();

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(tag, id);
    }
}
