/*
 * Keeps the environment name and registration id in static fields backed by
 * AppRegistrationPreferences. Each field is filled from preferences on first read and written back
 * on reads and sets. When no registration id is stored, one is created on first use, so every
 * later caller sees the same id.
 */
package com.lorvadex.device.application;

import android.content.Context;

import com.lorvadex.device.preferences.AppRegistrationPreferences;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.Uuids;

public final class ApplicationRegistrar {

    protected static String _environment;

    public static String getEnvironment(Context context) {
        if (Strings.isNullOrEmpty(_environment)) {
            _environment = AppRegistrationPreferences.getEnvironment(context);
        }
        if (Strings.isNotNullOrEmpty(_environment)) {
            AppRegistrationPreferences.setEnvironment(context, _environment);
        }
        return _environment;
    }

    protected static String _registrationId;

    public static String getRegistrationId(Context context) {
        if (Strings.isNullOrEmpty(_registrationId)) {
            _registrationId = AppRegistrationPreferences.getRegistrationId(context);
            if (Strings.isNullOrEmpty(_registrationId)) {
                // Only reached when both the field and the stored preference are empty, so a
                // random id is made once and then persisted below.
                _registrationId = Uuids.getRandomUuidSansSeparators();
            }
        }
        AppRegistrationPreferences.setRegistrationId(context, _registrationId);
        return _registrationId;
    }

    public static void setEnvironment(Context context, String value) {
        _environment = value;
        AppRegistrationPreferences.setEnvironment(context, value);
    }

    public static void setRegistrationId(Context context, String value) {
        _registrationId = value;
        AppRegistrationPreferences.setRegistrationId(context, value);
    }
}
