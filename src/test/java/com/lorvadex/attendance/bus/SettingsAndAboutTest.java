/*
 * Checks the About dialog, admin mode and the settings screen through AppHost. Each dialog is
 * opened from the current activity's toolbar menu and then read back through
 * ShadowDialog.getLatestDialog. Small helpers read a dialog's text views, tap a settings row by
 * its title, and search a view tree for its first EditText. closeApp closes the host each test
 * started.
 */
package com.lorvadex.attendance.bus;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.activities.SettingsActivity;
import com.lorvadex.attendance.bus.activities.SignInActivity;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider.ContentUris;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The About dialog, admin mode and the settings screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest
{
    private AppHost _host;

    @After
    public void closeApp()
    {
        _host.close();
    }

    @Test
    public void aboutShowsTheAppAndCountsARecordNotYetUploaded() throws Exception
    {
        _host = AppHost.startSignedIn();
        _host.waitFor(MainActivity.class);
        _host.waitForText("Select organization");
        _host.choose("North Valley School District");
        _host.waitForText("Select route");
        _host.choose("Route 7 North");
        _host.waitForText("Oak St & 3rd Ave");
        _host.tapCard("5A1F0E21");
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // A null where clause counts every in_out row, so this waits for the single record
                // the tap makes.
                return _host.count(ContentUris.InOut, null) == 1;
            }
        });

        // A record leaves its undo window pending; the next start of the session ends that. The
        // server refuses the upload that follows, so the record stays to be counted.
        _host.webService.setFailureStatus(500);
        _host.relaunch();
        _host.waitFor(MainActivity.class);
        Dialog about = openAbout();
        assertEquals("Bus Attendance", text(about, R.id.app_name));
        assertEquals("2.0 (47)", text(about, R.id.app_version));
        assertEquals("prod", text(about, R.id.app_environment));
        assertEquals("1", text(about, R.id.pending_upload_count));

        // Tapping the registration id shows it on screen in groups of four characters; for
        // example, an id starting 0123456789 would show "0123 4567".
        about.findViewById(R.id.registration_id).performClick();
        _host.settle();
        String registrationId = ApplicationStateMachine.getInstance().getWebServiceRegistrationId();
        assertTrue(_host.text().contains(registrationId.substring(0, 4) + " " + registrationId.substring(4, 8)));
    }

    @Test
    public void adminModeNeedsThePasswordAndAddsSettingsBeforeSignIn() throws Exception
    {
        _host = AppHost.start();
        SignInActivity signIn = _host.waitFor(SignInActivity.class);
        assertNull(menu(signIn).findItem(R.id.action_settings));

        Dialog about = openAbout();
        // Five taps on the version open the admin password dialog.
        for (int i = 0; i < 5; i++)
        {
            about.findViewById(R.id.app_version).performClick();
        }
        _host.settle();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password leaves admin mode off, and the sign-in menu gets no disable item.
        editText(password.getWindow().getDecorView()).setText("not the password");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        _host.settle();
        assertFalse(Preferences.Application.getAdminModeEnabled());
        assertNull(menu(signIn).findItem(R.id.action_disable_admin));

        // Admin mode is set directly; invalidateOptionsMenu rebuilds the menu so that both the
        // disable item and the settings item appear.
        Preferences.Application.setAdminModeEnabled(true);
        signIn.invalidateOptionsMenu();
        _host.settle();
        assertNotNull(menu(signIn).findItem(R.id.action_disable_admin));
        assertNotNull(menu(signIn).findItem(R.id.action_settings));

        // Turning admin mode off from the menu removes both items again.
        menu(signIn).performIdentifierAction(R.id.action_disable_admin, 0);
        _host.settle();
        assertFalse(Preferences.Application.getAdminModeEnabled());
        assertNull(menu(signIn).findItem(R.id.action_disable_admin));
        assertNull(menu(signIn).findItem(R.id.action_settings));
    }

    @Test
    public void userSettingsAreStoredWhereTheUserPreferencesReadThemAndApply() throws Exception
    {
        _host = AppHost.startSignedIn();
        MainActivity main = _host.waitFor(MainActivity.class);
        assertFalse(Preferences.User.getDataSyncOverWifiOnly());

        menu(main).performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = _host.waitFor(SettingsActivity.class);
        // Tapping the row toggles a setting that starts off, and User.getDataSyncOverWifiOnly
        // reads the new value.
        tapPreference(settings, R.id.user_settings, "Sync over Wi-Fi only");
        assertTrue(Preferences.User.getDataSyncOverWifiOnly());

        // The main screen keeps the screen on until the setting is turned off.
        assertTrue(keepsScreenOn(main));
        tapPreference(settings, R.id.user_settings, "Keep screen on");
        settings.finish();
        // After the settings screen finishes, the main screen that returns no longer has the
        // keep-screen-on flag.
        assertFalse(keepsScreenOn(_host.waitFor(MainActivity.class)));
    }

    private static boolean keepsScreenOn(Activity activity)
    {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void newEnvironmentReinitializesTheAppWithItsDatabase() throws Exception
    {
        _host = AppHost.start();
        SignInActivity signIn = _host.waitFor(SignInActivity.class);
        Preferences.Application.setAdminModeEnabled(true);
        signIn.invalidateOptionsMenu();
        _host.settle();

        menu(signIn).performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = _host.waitFor(SettingsActivity.class);
        tapPreference(settings, R.id.application_settings, "Environment");
        // The environment row opens a framework AlertDialog rather than the support one, hence the
        // different cast.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("qa");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Waits until the environment reads "qa" and the state machine is back in
                // Initialized; the database name then carries the environment.
                return "qa".equals(ApplicationStateMachine.getInstance().getAppEnvironment())
                    && ApplicationStateMachine.getInstance().isInState(ApplicationStateMachine.States.Initialized);
            }
        });
        assertEquals("Bus_qa.db", ApplicationStateMachine.getInstance().getAppDatabaseHelper().getDatabaseName());
    }

    private Dialog openAbout()
    {
        menu(_host.activity()).performIdentifierAction(R.id.action_about, 0);
        _host.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static Menu menu(Activity activity)
    {
        // Reads the Toolbar's own menu, which holds the items these tests look for and press.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the title in the settings fragment held by the container. */
    private void tapPreference(SettingsActivity settings, int containerId, String title)
    {
        // Finds the settings fragment in the given container and taps the row with the title in
        // its list view.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(containerId);
        _host.tapItem((AdapterView<?>) fragment.getView().findViewById(android.R.id.list), title);
    }

    private static EditText editText(View view)
    {
        // Searches depth first and returns the first EditText in child order, or null if the tree
        // has none.
        if (view instanceof EditText)
        {
            return (EditText) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                EditText editText = editText(((ViewGroup) view).getChildAt(i));
                if (editText != null)
                {
                    return editText;
                }
            }
        }
        return null;
    }

}
