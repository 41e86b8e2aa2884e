/*
 * Reads and writes two string settings, an environment and a registration id, in one
 * SharedPreferences file opened with mode 0 (MODE_PRIVATE). The getters return an empty string
 * when a key has never been set. The setters write through commit, so they block until the write
 * finishes and return whether it succeeded.
 */
package com.lorvadex.device.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppRegistrationPreferences
{
    public static final String PREFERENCES_NAME = "app_registration_preferences";

    /**
     * Keys inside the preferences file; they are package-private, so other classes in this package
     * can read the same entries directly.
     */
    static final String PREFERENCE_ENVIRONMENT = "environment";
    static final String PREFERENCE_REGISTRATION_ID = "registration_id";

    public static String getEnvironment(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_NAME, 0 );
        return preferences.getString( PREFERENCE_ENVIRONMENT, "" );
    }

    public static boolean setEnvironment(Context context,
            String environment)
    {
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_NAME, 0 );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( PREFERENCE_ENVIRONMENT, environment );
        // commit rather than apply, so a false result reports a failed write to the caller instead
        // of losing it silently.
        return editor.commit();
    }

    public static String getRegistrationId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_NAME, 0 );
        return preferences.getString( PREFERENCE_REGISTRATION_ID, "" );
    }

    public static boolean setRegistrationId(Context context,
            String registrationId)
    {
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_NAME, 0 );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( PREFERENCE_REGISTRATION_ID, registrationId );
        return editor.commit();
    }
}
