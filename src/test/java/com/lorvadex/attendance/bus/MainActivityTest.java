/*
 * Drives the main attendance screen through an AppHost that starts the app against a local web
 * service with fixed data. Each test then checks both what the screen shows and the rows the app's
 * content provider holds. Most tests reach a route through startOnRoute, which chooses the
 * organization and route and waits until the first stop's lists are filled. The helpers find the
 * AttendanceListFragment for an AttendanceStates value among the activity's fragments and tap,
 * search or read its grid. Downloads and list changes finish after the call that starts them, so
 * each check waits through settle or settleUntil with a condition.
 */
package com.lorvadex.attendance.bus;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.activities.MemberListActivity;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider.ContentUris;
import com.lorvadex.attendance.bus.fragments.AttendanceListFragment;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.logging.LogHive;
import com.lorvadex.stubs.webservice.WebServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app joins it, signed in as the stand-in's driver: organization 1001 has
 * route RT-7 with today's event EV-7; stop ST-71 holds Liam Chen (M-102) and Ava Martin (M-101).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Set by each test or by startOnRoute and closed after every test; it stays null when a test
     * fails before the app starts, which is why tearDown checks it.
     */
    private AppHost _host;

    @After
    public void tearDown()
    {
        if (_host != null)
        {
            _host.close();
        }
    }

    @Test
    public void choosingTheOrganizationDownloadsItsDataAndOffersItsRoutes() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        // Both organizations are stored before one is chosen; a null selection counts every row.
        assertEquals(2, _host.count(ContentUris.Universities, null));
        // Another user of the device has pinned the route.
        ContentValues pin = new ContentValues();
        // The pin belongs to user SU-2, not the signed-in driver, so the route list must still
        // offer Route 7 North with another user's favorite row present.
        pin.put("entity_id", "RT-7");
        pin.put("entity_type", "Route");
        pin.put("univnum", "1001");
        pin.put("user_id", "SU-2");
        _host.activity().getContentResolver().insert(ContentUris.UserFavorites.getContentUri(), pin);

        _host.choose("North Valley School District");
        _host.waitForText("Select route");

        assertTrue(_host.text().contains("Route 7 North"));
        // Choosing stores four members and four tokens for organization 1001, more than the two on
        // stop ST-71.
        assertEquals(4, _host.count(ContentUris.UniversityMembers, "effective_univnum = '1001'"));
        assertEquals(4, _host.count(ContentUris.MemberTokens, "effective_univnum = '1001'"));
    }

    @Test
    public void theNextDaysDownloadKeepsTheOrganizationsMembersAndTokens() throws Exception
    {
        // One member changes after today's download, so the next download brings that member.
        File data = File.createTempFile("data", ".json");
        // Copies the default data but sets the first member of the first university to a
        // lastModified far in the future, so that member counts as changed after any download.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = mapper.readTree(new File(WebServiceStandIn.DEFAULT_DATA_FILE));
        ((ObjectNode) tree.path("universities").get(0).path("members").get(0)).put("lastModified", "2099-01-01T00:00:00Z");
        mapper.writeValue(data, tree);
        // Starts from the edited file, so sign-in and the wait for the main screen are done here
        // by hand.
        _host = AppHost.start(data);
        _host.signIn("jdriver", "Route7-North");
        _host.waitFor(MainActivity.class);
        _host.choose("North Valley School District");
        _host.waitForText("Select route");

        // Today's downloads become yesterday's, so the next start downloads the data again.
        final String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        ContentValues finished = new ContentValues();
        finished.put("date_finished_millis", yesterday);
        // A null selection marks every Downloads row as finished yesterday, so the relaunch sees
        // no download from today.
        _host.activity().getContentResolver().update(ContentUris.Downloads.getContentUri(), finished, null, null);
        _host.relaunch();
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // True once exactly the two categories, UniversityMembers and MemberTokens, have
                // completed again after the yesterday mark.
                return _host.count(ContentUris.Downloads, "category in ('UniversityMembers', 'MemberTokens') and status = 'Completed' and date_finished_millis > ?", yesterday) == 2;
            }
        });

        // Still four of each: the re-sent member replaces its row rather than adding one, and the
        // unchanged members are kept.
        assertEquals(4, _host.count(ContentUris.UniversityMembers, "effective_univnum = '1001'"));
        assertEquals(4, _host.count(ContentUris.MemberTokens, "effective_univnum = '1001'"));
    }

    @Test
    public void choosingTheRouteDownloadsItsStopsAndShowsTheAbsentMembersOfTheFirstStop() throws Exception
    {
        startOnRoute();

        // Maple Ave & Pine St is shown as the first stop; startOnRoute has already waited for Oak
        // St & 3rd Ave as well.
        assertTrue(_host.text().contains("Maple Ave & Pine St"));
        assertEquals("Absent: 2", tabTitle(AttendanceStates.Absent));
        assertTrue(listed(AttendanceStates.Absent, "Ava Martin"));
        // The event and the route each hold three rows, though the shown stop lists only two
        // members.
        assertEquals(3, _host.count(ContentUris.EventMembers, "event_id = 'EV-7'"));
        assertEquals(3, _host.count(ContentUris.RouteStops, "route_id = 'RT-7'"));
    }

    @Test
    public void aTapMovesTheMemberFromAbsentToOnAndThenOff() throws Exception
    {
        startOnRoute();

        // A tap in the Absent grid moves the member to On; the wait is needed because the lists
        // refresh later.
        tapMember(AttendanceStates.Absent, "Liam Chen");
        waitUntilListed(AttendanceStates.On, "Liam Chen");
        assertEquals(1, _host.count(ContentUris.InOut, null));
        // The one record is a manual ('M') boarding ('i') at ST-71, still pending and tagged with
        // this device's registration id.
        assertEquals(1, _host.count(ContentUris.InOut, "member_id = 'M-102' and stop_id = 'ST-71' and in_out_code = 'i' and entry_type = 'M' and is_pending = 1 and device_id = ?",
            ApplicationStateMachine.getInstance().getWebServiceRegistrationId()));
        // Only the tapped member moves; the other stays absent.
        assertTrue(listed(AttendanceStates.Absent, "Ava Martin"));

        // A second tap on the On grid records 'o', leaving the On tab at zero.
        tapMember(AttendanceStates.On, "Liam Chen");
        waitUntilListed(AttendanceStates.Off, "Liam Chen");
        assertEquals(1, _host.count(ContentUris.InOut, "member_id = 'M-102' and in_out_code = 'o'"));
        assertEquals("On: 0", tabTitle(AttendanceStates.On));
    }

    @Test
    public void aKnownCardRecordsItsHolderAndAnUnknownCardNothing() throws Exception
    {
        startOnRoute();

        // A card the data links to Ava Martin records her as boarding with entry type 'S' and the
        // card's tag uid.
        _host.tapCard("5A1F0E21");
        waitUntilListed(AttendanceStates.On, "Ava Martin");
        assertEquals(1, _host.count(ContentUris.InOut, "member_id = 'M-101' and entry_type = 'S' and tag_uid = '5A1F0E21' and in_out_code = 'i'"));

        // An unknown card gives nothing to wait for, so a plain settle is used and the count must
        // stay at the single row.
        _host.tapCard("0102030405");
        _host.settle();
        assertEquals(1, _host.count(ContentUris.InOut, null));
    }

    @Test
    public void aMemberFoundByFirstOrLastNameInTheMemberListIsRecorded() throws Exception
    {
        startOnRoute();

        // Searching by first name, then by last name, each record the found member as manually
        // boarded at the current stop.
        findMember(R.id.firstName, "Sofia");
        waitUntilListed(AttendanceStates.On, "Sofia Patel");

        findMember(R.id.lastName, "Chen");
        waitUntilListed(AttendanceStates.On, "Liam Chen");
        assertEquals(2, _host.count(ContentUris.InOut, "entry_type = 'M' and stop_id = 'ST-71'"));
    }

    @Test
    public void recreatingTheScreenKeepsTheOrganizationRouteStopAndRecords() throws Exception
    {
        startOnRoute();
        tapMember(AttendanceStates.Absent, "Liam Chen");
        waitUntilListed(AttendanceStates.On, "Liam Chen");
        // Taken before recreating; an equal size afterwards shows the recreation logged no error.
        long errorLogSize = LogHive.getErrorLogName().getCurrentLogSize();

        _host.recreate();

        // Title and subtitle must come back as the chosen organization and route.
        Toolbar toolbar = (Toolbar) _host.activity().findViewById(R.id.toolbar);
        assertEquals("North Valley School District", String.valueOf(toolbar.getTitle()));
        assertEquals("Route 7 North", String.valueOf(toolbar.getSubtitle()));
        assertTrue(_host.text().contains("Maple Ave & Pine St"));
        // The boarding recorded before recreation must reappear in the On list.
        waitUntilListed(AttendanceStates.On, "Liam Chen");
        assertTrue(listed(AttendanceStates.Absent, "Ava Martin"));
        assertEquals(errorLogSize, LogHive.getErrorLogName().getCurrentLogSize());
    }

    @Test
    public void aFailedDownloadShowsTheFailureDialog() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        // Stopping the web service before the choice makes the organization's download fail.
        _host.webService.stop();

        _host.choose("North Valley School District");
        _host.waitForText("Download failed");
        assertTrue(_host.text().contains("could not be downloaded"));
    }

    private void startOnRoute() throws Exception
    {
        _host = AppHost.startOnMainScreen();
        _host.choose("North Valley School District");
        _host.waitForText("Select route");
        _host.choose("Route 7 North");
        waitUntilListed(AttendanceStates.Absent, "Liam Chen");
        // Also waits for a later stop's name, so the route's stops are shown before a test begins.
        _host.waitForText("Oak St & 3rd Ave");
    }

    /** Opens the member list, searches by one name field and picks the one member found. */
    private void findMember(int fieldId, String name)
    {
        // Opens the member list from the main screen's menu, then its search dialog.
        shadowOf(_host.activity()).clickMenuItem(R.id.action_find_member);
        MemberListActivity memberList = _host.waitFor(MemberListActivity.class);
        shadowOf(memberList).clickMenuItem(R.id.action_search_members);
        // Lets the search dialog appear before getLatestDialog reads it.
        _host.settle();

        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(fieldId)).setText(name);
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        _host.settle();

        // Picks the found member by name; that returns to the main screen, which is awaited.
        _host.tapItem((AdapterView<?>) memberList.findViewById(R.id.genericListListView), name);
        _host.waitFor(MainActivity.class);
    }

    private void tapMember(AttendanceStates state, String name)
    {
        _host.tapItem((AdapterView<?>) attendanceList(state).getView().findViewById(R.id.attendanceGrid), name);
    }

    private AttendanceListFragment attendanceList(AttendanceStates state)
    {
        // Scans every fragment of the activity and takes the first attendance list whose state
        // matches.
        for (Fragment fragment : ((MainActivity) _host.activity()).getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof AttendanceListFragment && ((AttendanceListFragment) fragment).getAttendanceState() == state)
            {
                return (AttendanceListFragment) fragment;
            }
        }
        // A missing tab fails with a clear message rather than a NullPointerException in the
        // caller.
        throw new AssertionError("No " + state + " list");
    }

    private boolean listed(AttendanceStates state, String name)
    {
        View grid = attendanceList(state).getView().findViewById(R.id.attendanceGrid);
        // A hidden grid counts as not listing the name even if it holds it.
        return grid.getVisibility() == View.VISIBLE && AppHost.holds(grid, name);
    }

    private String tabTitle(AttendanceStates state)
    {
        return attendanceList(state).getTitle();
    }

    private void waitUntilListed(final AttendanceStates state, final String name)
    {
        // Waits until the member shows in the visible grid of that state.
        _host.settleUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return listed(state, name);
            }
        });
    }

}
