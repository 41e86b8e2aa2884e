/*
 * Builds the settings screen from up to two SettingsFragment instances, each bound to one
 * preferences file and one preference XML. The user fragment is added only while the application
 * state machine is signed in, and the application fragment only in admin mode. Each fragment
 * listens for changes only between onResume and onPause. It restarts the environment setup or
 * resets the sync alarm when the matching key changes.
 */
package com.lorvadex.attendance.bus.activities;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.receivers.AlarmReceiver;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

/**
 * Shows the signed-in user's settings, stored in that user's preferences file, and in admin mode
 * the application's settings, stored in the application preferences file.
 */
public class SettingsActivity extends ActivityBase 
{
    public static final String TAG = "SettingsActivity";

    public SettingsActivity() 
    {
        super(TAG);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The fragment manager restores the fragments on recreation.
        if (savedInstanceState == null) 
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ApplicationStateMachine applicationStateMachine = ApplicationStateMachine.getInstance();

            // The state is checked under the machine's lock so that sign-in cannot change during
            // the check.
            synchronized (applicationStateMachine.Lock) 
            {
                if (applicationStateMachine.isInState(ApplicationStateMachine.States.SignedIn)) 
                {
                    transaction.add(
                        R.id.user_settings, 
                        SettingsFragment.instantiate(Preferences.User.getSharedPreferencesName(), R.xml.user_preferences)
                    );
                }
            }

            if (Preferences.Application.getAdminModeEnabled()) 
            {
                transaction.add(
                    R.id.application_settings, 
                    SettingsFragment.instantiate(Preferences.Application.getSharedPreferencesName(), R.xml.application_preferences)
                );
            }

            // Committed even when neither fragment was added, which leaves both containers empty.
            transaction.commit();
        }
    }

    /**
     * Shows one preference screen, read from and written to one preferences file.
     */
    public static class SettingsFragment 
        extends PreferenceFragment 
        implements SharedPreferences.OnSharedPreferenceChangeListener 
    {
        private static final String ARG_FILE_NAME = "fileName";
        private static final String ARG_PREFERENCES_RESOURCE_ID = "preferencesResourceId";

        /**
         * The file name and XML id travel as arguments, so a fragment recreated by the system is
         * rebuilt with the same file and screen.
         */
        public static SettingsFragment instantiate(String fileName, int preferencesResourceId) 
        {
            SettingsFragment fragment = new SettingsFragment();

            Bundle arguments = new Bundle();
            arguments.putString(ARG_FILE_NAME, fileName);
            arguments.putInt(ARG_PREFERENCES_RESOURCE_ID, preferencesResourceId);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);

            // The file name must be set before the XML is loaded, so the preferences read from and
            // write to that file and not the default one.
            getPreferenceManager().setSharedPreferencesName(getArguments().getString(ARG_FILE_NAME));
            addPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES_RESOURCE_ID));
        }

        @Override
        public void onResume() 
        {
            super.onResume();
            // The listener is registered only while the fragment is resumed and removed in
            // onPause, so changes made while paused are not acted on.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() 
        {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        /**
         * Called after the new value is stored, so the code that reads it sees the new value.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
        {
            // A change to either environment key restarts the environment setup.
            if (Preferences.Keys.ENVIRONMENT_OVERRIDE.equals(key) 
                || Preferences.Keys.ENVIRONMENT_MODIFIER_OVERRIDE.equals(key)) 
            {
                ApplicationStateMachine.getInstance().reiInitializeForEnvironmentChangeAsync();
            }
            else if (Preferences.Keys.DATA_SYNC_FREQUENCY.equals(key)) 
            {
                // The sync alarm reads its interval only when it is set.
                AlarmReceiver.setAlarm(AlarmReceiver.AlarmTypes.Sync);
            }
        }
    }
}
