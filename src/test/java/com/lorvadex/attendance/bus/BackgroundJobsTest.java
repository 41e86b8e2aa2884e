/*
 * Runs the app through AppHost and checks the work it does with no screen of its own: uploading
 * attendance and geolocations when the sync alarm fires, sending an issue report, the daily clean
 * of old rows, and cancelling the sync alarm on termination. Each test assigns its own host to
 * _host, and closeApp closes it afterwards. Time moves forward through passTime, and each test
 * waits with settleUntil until a condition holds. Sync outcomes come from a local broadcast:
 * listenForSyncResults collects them into a list, and sync reads the newest one after each
 * interval passes.
 */
package com.lorvadex.attendance.bus;

import android.Manifest;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.activities.SettingsActivity;
import com.lorvadex.attendance.bus.activities.SignInActivity;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider.ContentUris;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.models.attendance.EntryTypes;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.receivers.AlarmReceiver;
import com.lorvadex.attendance.bus.services.ActivityRecognitionService;
import com.lorvadex.attendance.bus.services.SynchronizationService;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that run without a screen of their own, from the app's start against the stand-in:
 * synchronization, location tracking, issue reports, maintenance and termination.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest
{
    /**
     * 24 * 60 * 60 is the int 86,400; multiplying by 1000L makes the result the long 86,400,000.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The running app for the current test; each test sets it and closeApp closes it.
     */
    private AppHost _host;

    @After
    public void closeApp()
    {
        _host.close();
    }

    @Test
    public void syncUploadsAttendancePastTheUndoTimeLimit() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        _host.choose("North Valley School District");
        _host.choose("Route 7 North");
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return MainActivityStateMachine.getInstance().getRouteEventStateHandler().isReadyForRouteStopAttendance();
            }
        });
        // Set before the tap so that the record the tap makes counts as past its undo window when
        // a sync runs.
        Preferences.User.setStringValue(Preferences.Keys.UNDO_TIME_LIMIT, "0");
        // Registered before the first sync so that no completion broadcast is missed; sync
        // compares the list's size before and after.
        List<Boolean> results = listenForSyncResults();
        _host.tapCard("5A1F0E21");
        // The tap writes one in_out row for the card's member, and the test waits while that row
        // is still pending.
        waitForCount(1, ContentUris.InOut, "member_id = 'M-101' and is_pending = 1");

        // A failing server leaves the row pending.
        _host.webService.setFailureStatus(500);
        // With status 500 the sync broadcasts false and the row still has no server id.
        assertFalse(sync(results));
        assertEquals(1, _host.count(ContentUris.InOut, "server_id is null"));

        // Status 0 lets the next sync succeed: the row gets a server id and an upload time and
        // stops being pending, and the server holds one record, for M-101.
        _host.webService.setFailureStatus(0);
        assertTrue(sync(results));
        assertEquals(1, _host.count(ContentUris.InOut, "server_id is not null and time_uploaded_millis is not null and is_pending = 0"));
        assertEquals("M-101", _host.webService.getAttendance().get(0).path("memberId").asText());

        // Over wifi only: nothing is sent until the device is on wifi.
        Preferences.User.setBooleanValue(Preferences.Keys.DATA_SYNC_OVER_WIFI_ONLY, true);
        // A second tap of the same card writes an 'o' row; without a wifi network the sync reports
        // false and the server still holds one record.
        _host.tapCard("5A1F0E21");
        waitForCount(1, ContentUris.InOut, "in_out_code = 'o'");
        assertFalse(sync(results));
        assertEquals(1, _host.webService.getAttendance().size());

        // Makes a connected wifi network the active one, so the next sync sends the second record
        // and the server count becomes 2.
        shadowOf((ConnectivityManager) _host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(sync(results));
        assertEquals(2, _host.webService.getAttendance().size());
    }

    @Test
    public void locationsWhileAnOrganizationIsSelectedBecomeGeolocations() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        _host.choose("North Valley School District");
        // Only the organization is chosen here; no route is selected.
        _host.waitForText("Select route");

        // Turned on in the settings screen, location reporting asks for the permission back on
        // the main screen, and starts once it is granted.
        shadowOf(_host.activity()).clickMenuItem(R.id.action_settings);
        // Turned on directly through Preferences while the settings screen is open; finishing that
        // screen brings back the main screen, which then asks for the permission.
        Preferences.User.setLocationReportingEnabled(true);
        Preferences.User.setStringValue(Preferences.Keys.UNDO_TIME_LIMIT, "0");
        _host.waitFor(SettingsActivity.class).finish();
        MainActivity main = _host.waitFor(MainActivity.class);
        // The last permission request must include fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Robolectric does not deliver permission results by itself, so the grant is recorded on
        // the app and the result is passed to the activity by hand.
        shadowOf(_host.app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        _host.settle();

        // Picks geolocations tied to this device's registration; the ? is bound to the
        // registration id read on the next line.
        String where = "parent_id = ? and parent_type = 'MobileRegistration' and effective_univnum = '1001'";
        String registrationId = ApplicationStateMachine.getInstance().getWebServiceRegistrationId();
        feedLocation(LocationManager.NETWORK_PROVIDER, 40.7128);
        assertEquals(1, _host.count(ContentUris.Geolocations, where, registrationId));
        // A second network fix at the same latitude leaves the count at one.
        feedLocation(LocationManager.NETWORK_PROVIDER, 40.7128);
        assertEquals(1, _host.count(ContentUris.Geolocations, where, registrationId));

        // In a vehicle the precise provider is asked for.
        ActivityRecognitionResult inVehicle = new ActivityRecognitionResult(
            Collections.singletonList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90)), System.currentTimeMillis());
        // Delivers an IN_VEHICLE result at confidence 90 to the recognition service as its intent
        // extra; a GPS fix at a new latitude that follows makes the second row.
        _host.app.startService(new Intent(_host.app, ActivityRecognitionService.class).putExtra(ActivityRecognitionResult.EXTRA_RESULT, inVehicle));
        _host.settle();
        feedLocation(LocationManager.GPS_PROVIDER, 40.7200);
        assertEquals(2, _host.count(ContentUris.Geolocations, where, registrationId));

        // The next sync uploads them.
        _host.passTime(Preferences.User.getDataSyncFrequency());
        waitForCount(2, ContentUris.Geolocations, "server_id is not null and is_pending = 0");
    }

    @Test
    public void reportIssueSendsTheDescriptionWithTheLogsAndDeletesTheReport() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        shadowOf(_host.activity()).clickMenuItem(R.id.action_report_issue);
        _host.settle();
        // The issue report dialog opened by the menu item; filling its description and tapping the
        // positive button sends the report.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.issue_description)).setText("The stop list is empty");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The folder where uploaded files arrive; the test waits until it holds exactly one file.
        final File uploads = _host.uploads;
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return uploads.list() != null && uploads.list().length == 1;
            }
        });
        File report = uploads.listFiles()[0];
        try (ZipFile zip = new ZipFile(report))
        {
            Scanner description = new Scanner(zip.getInputStream(zip.getEntry("issue_description.txt")), StandardCharsets.UTF_8.name());
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // entry as one string.
            assertEquals("The stop list is empty", description.useDelimiter("\\A").next());
        }
        // Once the upload is done, the app's own copy of the report under the same name is gone
        // from its files directory.
        assertFalse(new File(_host.app.getFilesDir(), report.getName()).exists());
    }

    @Test
    public void dailyCleanDeletesOldUploadedAttendanceButNotPending() throws Exception
    {
        _host = AppHost.start();
        _host.waitFor(SignInActivity.class);
        // Both rows are dated 100 days back; only the first has a server id, so only it counts as
        // uploaded.
        DateTime old = DateTime.now().minusDays(100);
        insertInOut("IO-uploaded", "S-1", old);
        insertInOut("IO-pending", null, old);

        // Passing one day fires the daily clean, which removes the uploaded row and keeps the
        // pending one.
        _host.passTime(DAY_MILLIS);
        waitForCount(0, ContentUris.InOut, "id = 'IO-uploaded'");
        assertEquals(1, _host.count(ContentUris.InOut, "id = 'IO-pending'"));
    }

    @Test
    public void terminationCancelsTheSyncAlarm() throws Exception
    {
        // Signing out and in again first leaves the location service to be closed with the rest.
        _host = AppHost.startOnMainScreen();
        // Signs out and back in, so the app runs a second sign-in before termination.
        shadowOf(_host.activity()).clickMenuItem(R.id.action_sign_out);
        _host.signIn("jdriver", "Route7-North");
        _host.waitFor(MainActivity.class);
        assertTrue(hasSyncAlarm());

        // onTerminate is called directly; after settling, no scheduled alarm carries the Sync
        // type.
        _host.app.onTerminate();
        _host.settle();
        assertFalse(hasSyncAlarm());
    }

    private List<Boolean> listenForSyncResults()
    {
        // Each completion broadcast adds its result extra, or false when the extra is missing;
        // settleUntil conditions read the list while the receiver fills it.
        final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
        LocalBroadcastManager.getInstance(_host.app).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                results.add(intent.getBooleanExtra(SynchronizationService.Intents.ARG_SYNC_RESULT, false));
            }
        }, new IntentFilter(SynchronizationService.Intents.BROADCAST_SYNC_COMPLETED));
        return results;
    }

    /** Lets the sync interval pass and returns the result of the sync its alarm starts. */
    private boolean sync(final List<Boolean> results)
    {
        // The size before the interval passes; a larger size means a new sync completed, and the
        // newest entry is its result.
        final int before = results.size();
        _host.passTime(Preferences.User.getDataSyncFrequency());
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return results.size() > before;
            }
        });
        return results.get(results.size() - 1);
    }

    private void feedLocation(String provider, double latitude)
    {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        // Longitude, accuracy of 20 and the current time are fixed, so fixes differ only by
        // provider and latitude; simulateLocation hands the fix to the app's location listeners.
        location.setLongitude(-74.0060);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) _host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        _host.settle();
    }

    /** An in_out row as a sync long ago left it, uploaded or not. */
    private void insertInOut(String id, String serverId, DateTime time)
    {
        InOut inOut = new InOut(id);
        inOut.EventId = "EV-7";
        inOut.RouteId = "RT-7";
        inOut.MemberId = "M-101";
        inOut.DeviceId = ApplicationStateMachine.getInstance().getWebServiceRegistrationId();
        inOut.InOutCode = "i";
        inOut.EntryType = EntryTypes.Manual;
        inOut.EntryTime = time;
        inOut.ServerId = serverId;
        // An upload time is set only when a server id is given, so a null server id leaves the row
        // looking never uploaded.
        inOut.TimeUploaded = serverId == null ? null : time;
        InOutRoutines.save(inOut);
    }

    private boolean hasSyncAlarm()
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) _host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            // Looks at the intent saved in each alarm's PendingIntent; an intent without
            // alarm_type reads as 0, which matches the Sync code only if that code is 0.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0) == AlarmReceiver.AlarmTypes.Sync.getCode())
            {
                return true;
            }
        }
        return false;
    }

    private void waitForCount(final int expected, final ContentUris table, final String where)
    {
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Waits for an exact count, so it also works for waiting until rows are gone, as
                // with expected 0.
                return _host.count(table, where) == expected;
            }
        });
    }

}
