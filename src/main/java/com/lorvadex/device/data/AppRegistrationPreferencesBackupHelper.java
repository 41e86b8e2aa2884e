/*
 * Backup agent that, on creation, registers a SharedPreferencesBackupHelper for the preferences
 * file app_registration_preferences under BACKUP_KEY, whose text is that same name.
 */
package com.lorvadex.device.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AppRegistrationPreferencesBackupHelper extends BackupAgentHelper {

    static final String BACKUP_KEY = "app_registration_preferences";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesBackupHelper helper =
                new SharedPreferencesBackupHelper(this, "app_registration_preferences");
        addHelper(BACKUP_KEY, helper);
    }
}
