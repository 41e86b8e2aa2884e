/*
 * Schedules alarms with a delay that doubles on each call, keeping one stored delay per action
 * name in private shared preferences. schedule reads the current delay, sets a wakeup alarm at
 * elapsed-realtime plus that delay, then stores the next delay. resetBackoff sets it back to zero.
 * Example with minimumInterval 1000: the first call fires now and stores 2000, the next fires in
 * 2000 and stores 4000, and so on.
 */
package com.lorvadex.device.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class ExponentialBackoff
{
    private static final String SHARED_PREFERENCES_NAME = "backoff_prefs";
    private static final String PREFERENCE_ACTION_BACKOFF_SUFFIX = "_backoff";

    private static SharedPreferences getBackoffPreferences(Context context)
    {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no delay has been stored for the action, so the first schedule fires at once.
     */
    public static long getBackoff(Context context, String action)
    {
        SharedPreferences preferences = getBackoffPreferences(context);
        return preferences.getLong(action + PREFERENCE_ACTION_BACKOFF_SUFFIX, 0L);
    }

    public static void schedule(Context context, String action, Intent alarm, long minimumInterval)
    {
        String tag = alarm.getAction();
        // Wraps the intent as a broadcast with request code 0 and no flags before delegating.
        PendingIntent intentToSet = PendingIntent.getBroadcast(context, 0, alarm, 0);
        schedule(context, action, intentToSet, tag, minimumInterval);
    }

    public static void schedule(Context context, String action, PendingIntent alarm, String tag, long minimumInterval)
    {
        long backoff = getBackoff(context, action);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock changes do
        // not move the alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoff, alarm);

        // A zero delay is replaced by twice minimumInterval rather than by minimumInterval itself.
        setBackoff(context, action, backoff > 0 ? backoff * 2 : minimumInterval * 2);
    }

    public static void resetBackoff(Context context, String action)
    {
        setBackoff(context, action, 0);
    }

    /**
     * The key is the action plus a suffix, so each action keeps its own independent delay.
     */
    public static void setBackoff(Context context, String action, long backoff)
    {
        SharedPreferences preferences = getBackoffPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(action + PREFERENCE_ACTION_BACKOFF_SUFFIX, backoff);
        // commit writes synchronously, so the new value is stored before the method returns.
        editor.commit();
    }
}
