/*
 * Runs the main screen, where the user picks an organization and a route and then records members
 * getting on and off the bus at the selected stop. MainActivityStateMachine drives the screen
 * through the IStateListener methods. The activity attaches to it in onAuthenticated and detaches
 * in onPause, and hands choices back through setSelectedUniversityAsync and setSelectedEventAsync.
 * Card taps, members picked in MemberListActivity and clicks on attendance list records are all
 * handled on a background thread and end in recordAttendance. recordAttendance saves a pending
 * InOut and asks the coordinator fragment to show the member. Download failures go through
 * safeShowSyncFailedDialog, which leaves a retry in _notOnWifiRetry for the dialog's positive
 * button.
 */
package com.lorvadex.attendance.bus.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.media.MediaUtility;
import com.lorvadex.attendance.bus.common.permissions.PermissionConstants;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.routines.EventMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.InOutRoutines;
import com.lorvadex.attendance.bus.databases.routines.MemberAttendanceRoutines;
import com.lorvadex.attendance.bus.databases.routines.MemberTokenRoutines;
import com.lorvadex.attendance.bus.databases.routines.RouteEventRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityMemberRoutines;
import com.lorvadex.attendance.bus.databases.routines.UniversityRoutines;
import com.lorvadex.attendance.bus.fragments.AttendanceListFragment;
import com.lorvadex.attendance.bus.fragments.RouteEventListDialogFragment;
import com.lorvadex.attendance.bus.fragments.RouteStopAttendanceListCoordinatorFragment;
import com.lorvadex.attendance.bus.fragments.SimpleMessageDialogFragment;
import com.lorvadex.attendance.bus.fragments.UniversityListDialogFragment;
import com.lorvadex.attendance.bus.models.attendance.AttendanceCodes;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.models.attendance.EntryTypes;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.attendance.RouteStopMemberAttendanceRecord;
import com.lorvadex.attendance.bus.models.members.EventMember;
import com.lorvadex.attendance.bus.models.members.MemberToken;
import com.lorvadex.attendance.bus.models.members.MemberTokenStatuses;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.services.LocationService;
import com.lorvadex.attendance.bus.state_handlers.RouteEventStateHandler;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine.SynchronizeDataResultTypes;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Strings;

import org.joda.time.DateTime;

import java.util.UUID;

/**
 * Main screen: choose the organization and the route, then record members getting on and off the
 * bus at each stop, by a tap on a list, a card, or a member found in MemberListActivity.
 */
public class MainActivity extends AuthenticatedActivityBase implements
        MainActivityStateMachine.IStateListener,
        SimpleMessageDialogFragment.Callbacks,
        AttendanceListFragment.IAttendanceListListener {
    /**
     * Passed to the base constructor and used as the tag of every log line this activity writes.
     */
    public static final String TAG = "MainActivity";

    /**
     * Lets onActivityResult tell the member picked in MemberListActivity apart from any other
     * result.
     */
    private static final int REQUEST_CODE_SELECT_MEMBER = 1;

    /**
     * Looked up from the layout in onCreate. It receives the route handler in onPostCreate and
     * shows the recorded member at the end of recordAttendance.
     */
    private RouteStopAttendanceListCoordinatorFragment _coordinatorFragment;
    private ProgressBar _viewProgress;
    private TextView _viewStatus;
    private Toolbar _viewToolbar;

    /**
     * The download to run again without the wifi check when the not-on-wifi dialog is accepted.
     */
    private Runnable _notOnWifiRetry;

    /**
     * The dialogs' callbacks are objects of their own: onUniversitySelected and onEventSelected
     * have the same signatures as the state machine's notifications this activity receives.
     */
    private final UniversityListDialogFragment.Callbacks _universityListCallbacks = new UniversityListDialogFragment.Callbacks() {
        // Only forwards the choice to the state machine. The toolbar title and the stored
        // organization number change in this activity's own onUniversitySelected listener method,
        // not here.
        @Override
        public void onUniversitySelected(University university) {
            MainActivityStateMachine.getInstance().setSelectedUniversityAsync(university);
        }
    };

    /**
     * Kept in a field so that safeShowRouteEventListDialog can give the same callbacks to a new
     * dialog or to one found by its tag.
     */
    private final RouteEventListDialogFragment.Callbacks _routeEventListCallbacks = new RouteEventListDialogFragment.Callbacks() {
        @Override
        public void onEventSelected(RouteEvent routeEvent) {
            MainActivityStateMachine.getInstance().setSelectedEventAsync(routeEvent);
        }

        /**
         * Keeps the route among the user's favorites, which the route list shows first.
         */
        @Override
        public void onItemPinned(final RouteEvent routeEvent) {
            // The user id is read before the background task starts, so the favorite row belongs
            // to the user signed in at the moment of the pin.
            final String userId = getSignedInUserId();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The four values together identify one favorite. onItemUnpinned deletes by
                    // exactly these four columns.
                    ContentValues values = new ContentValues(4);
                    values.put("entity_id", routeEvent.RouteId);
                    values.put("entity_type", RouteEvent.ROUTE_ENTITY_TYPE);
                    values.put("univnum", routeEvent.EffectiveUnivnum);
                    values.put("user_id", userId);
                    App.getContext().getContentResolver().insert(ApplicationContentProvider.ContentUris.UserFavorites.getContentUri(), values);
                }
            });
        }

        @Override
        public void onItemUnpinned(final RouteEvent routeEvent) {
            final String userId = getSignedInUserId();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Every one of the four columns must match, so only this user's favorite for
                    // this route in this organization is removed.
                    App.getContext().getContentResolver().delete(
                            ApplicationContentProvider.ContentUris.UserFavorites.getContentUri(),
                            "entity_id = ? and entity_type = ? and univnum = ? and user_id = ?",
                            new String[] { routeEvent.RouteId, RouteEvent.ROUTE_ENTITY_TYPE, routeEvent.EffectiveUnivnum, userId });
                }
            });
        }
    };

    public MainActivity() {
        super(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The toolbar becomes the action bar, so the menu inflated in onCreateOptionsMenu appears
        // on it, and the title and subtitle set later show there.
        _viewToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_viewToolbar);
        _viewProgress = (ProgressBar) findViewById(R.id.progress_bar);
        _viewStatus = (TextView) findViewById(R.id.status_text);

        // The coordinator hands the shared handler on to the stop list, the stop spinner and the
        // three attendance lists, and passes their record clicks to this activity.
        _coordinatorFragment = (RouteStopAttendanceListCoordinatorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.routeStopAttendanceCoordinatorFragment);
        // Record clicks in the attendance lists arrive in onAttendanceListRecordClicked, which
        // records the tapped member.
        _coordinatorFragment.registerAttendanceListener(this, true);
    }

    /**
     * The handler is handed on once the attendance lists that a recreated screen restores have
     * their views, which their loaders need. A recreated screen shows the organization and the
     * route that the state machine still holds.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        _coordinatorFragment.setRouteEventStateHandler(MainActivityStateMachine.getInstance().getRouteEventStateHandler());

        // Either value is null until a choice is made. A null leaves that line of the toolbar as
        // it is.
        final University university = MainActivityStateMachine.getInstance().getSelectedUniversity();
        final RouteEvent event = MainActivityStateMachine.getInstance().getSelectedEvent();
        if (university != null) {
            _viewToolbar.setTitle(university.Name);
        }
        if (event != null) {
            _viewToolbar.setSubtitle(event.Description);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each handled item returns true. Any other id is passed to the base class.
        switch (menuItem.getItemId()) {
            case R.id.action_find_member:
                startMemberListActivity();
                return true;

            case R.id.action_refresh:
                // A retry after a failed refresh, in onRefreshDataFailed, calls this with false as
                // the second argument instead of true.
                MainActivityStateMachine.getInstance().refreshAllDataAsync(true, true);
                return true;

            case R.id.action_select_organization:
                safeShowUniversityListDialog();
                return true;

            case R.id.action_select_route:
                safeShowRouteEventListDialog();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a result for another request or a result without data records nothing.
        if (requestCode == REQUEST_CODE_SELECT_MEMBER && resultCode == RESULT_OK && data != null) {
            final String memberId = data.getStringExtra(MemberListActivity.RESULT_SELECTED_MEMBER_ID);
            final String memberType = data.getStringExtra(MemberListActivity.RESULT_SELECTED_MEMBER_TYPE);
            // recordMemberAttendance queries and writes the database, so it runs off the UI
            // thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    recordMemberAttendance(memberId, memberType, null);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No state notifications arrive while paused. They start again only when onAuthenticated
        // attaches the activity again.
        MainActivityStateMachine.getInstance().detach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Card taps are delivered to onNfcTap.
        enableNfc();
    }

    /**
     * The main state machine needs the signed-in user, so it is attached only once the user
     * session is known. The menu is rebuilt with the signed-in items (a stored sign-in ends after
     * it was built), the keep-screen-on setting applies, and with location reporting on the
     * location permission is asked for until the user has answered.
     */
    @Override
    public void onAuthenticated(UserSession userSession) {
        // Attaching registers this activity for the IStateListener notifications handled below.
        MainActivityStateMachine.getInstance().attach(this, true);

        // The preferences are read on the calling thread. Only the menu, window and permission
        // steps are posted to the UI thread.
        final boolean keepScreenOn = Preferences.User.getKeepScreenOn();
        // For example, with reporting on and not yet configured, the question is asked. Once
        // onRequestPermissionsResult marks it configured, it is not asked again.
        final boolean askForLocationPermission = Preferences.User.getLocationReportingEnabled() && !Preferences.User.getHasConfiguredLocationReporting();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
                if (keepScreenOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (askForLocationPermission) {
                    LocationService.getInstance().enableLocationReportingWithPermissionRequest(
                            MainActivity.this, PermissionConstants.REQUEST_ID_ENABLE_LOCATION_REPORTING, LocationService.getLocationRequestForBackground());
                }
            }
        });
    }

    /**
     * The user has answered the location question; reporting starts when the permission was
     * granted (enableLocationReporting checks it).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionConstants.REQUEST_ID_ENABLE_LOCATION_REPORTING) {
            // Marked as configured whether the permission was granted or denied, so the question
            // is not repeated on the next sign-in.
            Preferences.User.setHasConfiguredLocationReporting(true);
            LocationService.getInstance().enableLocationReporting(LocationService.getLocationRequestForBackground());
        }
    }

    /**
     * Records the member holding the card: the tag UID must match exactly one active token of the
     * selected university. Any other card is an invalid tap.
     */
    @Override
    protected void onNfcTap(Tag tag, final String tagUid) {
        super.onNfcTap(tag, tagUid);

        // The same handler that the coordinator fragment's lists use, so a tap is checked against
        // the route and stop shown on screen.
        final RouteEventStateHandler eventStateHandler = MainActivityStateMachine.getInstance().getRouteEventStateHandler();
        // Taps before a stop of a running route is chosen are ignored.
        if (!eventStateHandler.isReadyForRouteStopAttendance() || Strings.isNullOrWhitespace(tagUid)) {
            return;
        }

        // The token lookup reads the database, so it runs on a background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MemberToken memberToken = null;
                CursorWrapper cursor = null;

                try {
                    // The search covers only tokens of the selected university. The same card
                    // registered under another organization is not found.
                    cursor = MemberTokenRoutines.getCursorByTagUid(tagUid, eventStateHandler.getUniversity().Univnum);
                    // For example, no rows (an unknown card) or two or more rows (an ambiguous
                    // card) leave memberToken null, and the tap is reported as invalid.
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                        memberToken = new MemberToken();
                        memberToken.populateFromCursor(cursor);
                    }
                } finally {
                    Closeables.safeClose(cursor);
                }

                // A status that cannot be parsed becomes Unknown and is rejected like any status
                // other than Active.
                if (memberToken != null &&
                        MemberTokenStatuses.parseOrDefault(memberToken.Status, MemberTokenStatuses.Unknown) == MemberTokenStatuses.Active) {
                    LogUtility.log(LogTypes.Informational, TAG, "NFC tag found: tag_uid = " + tagUid + ", member_id = " + memberToken.MemberId);
                    // The tag UID is passed on so that the saved entry is marked as a scan.
                    recordMemberAttendance(memberToken.MemberId, memberToken.MemberType, tagUid);
                } else {
                    LogUtility.log(LogTypes.Informational, TAG, "Unknown or invalid NFC tag: tag_uid = " + tagUid);
                    onInvalidNfcTap();
                }
            }
        });
    }

    // region MainActivityStateMachine.IStateListener

    @Override
    public void onCheckingEventDataReady() {
    }

    @Override
    public void onCheckingUniversitiesReady() {
    }

    @Override
    public void onCheckingUniversityDataReady() {
    }

    @Override
    public void onEventDataNotReady() {
    }

    @Override
    public void onEventDataReady() {
        // Hides the progress bar. The 0 is ignored because showProgress sets the text only when
        // showing.
        showProgress(false, 0);
    }

    @Override
    public void onEventDataSyncCanceled() {
        showProgress(false, 0);
    }

    @Override
    public void onEventDataSyncFailed(SynchronizeDataResultTypes resultType, boolean screenLockVisible) {
        // The retry is run by the not-on-wifi dialog's positive button, or at once when not using
        // wifi was already accepted.
        safeShowSyncFailedDialog(resultType, new Runnable() {
            @Override
            public void run() {
                MainActivityStateMachine.getInstance().synchronizeEventDataAsync(false, false);
            }
        });
    }

    @Override
    public void onEventEnded(RouteEvent newEvent) {
    }

    @Override
    public void onEventSelected(final RouteEvent newEvent) {
        // Stored so that onUniversityDataReady can restore this route the next time the
        // organization's data is ready.
        Preferences.User.setLastSelectedEventId(newEvent.Id);
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // Like every view change in the state listener methods, this goes through
                // safeRunInForeground.
                _viewToolbar.setSubtitle(newEvent.Description);
            }
        });
    }

    @Override
    public void onMemberPhotosSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible) {
        safeShowSyncFailedDialog(result, new Runnable() {
            @Override
            public void run() {
                MainActivityStateMachine.getInstance().synchronizeMemberPhotosAsync(false, false);
            }
        });
    }

    @Override
    public void onRefreshDataFailed(SynchronizeDataResultTypes result, boolean screenLockVisible) {
        safeShowSyncFailedDialog(result, new Runnable() {
            @Override
            public void run() {
                MainActivityStateMachine.getInstance().refreshAllDataAsync(true, false);
            }
        });
    }

    @Override
    public void onSynchronizingEventData() {
        // Shows the bar with the text of the current download step. The matching Ready, Canceled
        // or Failed notification hides it.
        showProgress(true, R.string.status_title_downloading_route_data);
    }

    @Override
    public void onSynchronizingUniversities() {
        showProgress(true, R.string.status_title_downloading_organizations);
    }

    @Override
    public void onSynchronizingUniversityData() {
        showProgress(true, R.string.status_title_downloading_organization_data);
    }

    @Override
    public void onUniversitiesNotReady() {
    }

    /**
     * Restores the organization chosen last time, or asks for one.
     */
    @Override
    public void onUniversitiesReady() {
        showProgress(false, 0);

        // An empty or whitespace number skips the lookup. A university not found for this user
        // also gives null, and the list dialog is shown.
        final String univnum = Preferences.User.getLastSelectedUniversityNumber();
        final University university = Strings.isNullOrWhitespace(univnum) ? null : UniversityRoutines.getUniversityForUser(getSignedInUserId(), univnum);

        if (university != null) {
            MainActivityStateMachine.getInstance().setSelectedUniversityAsync(university);
        } else {
            // The dialog's choice comes back through _universityListCallbacks into
            // setSelectedUniversityAsync.
            safeShowUniversityListDialog();
        }
    }

    @Override
    public void onUniversitiesSyncCanceled() {
        showProgress(false, 0);
    }

    @Override
    public void onUniversitiesSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible) {
        safeShowSyncFailedDialog(result, new Runnable() {
            @Override
            public void run() {
                MainActivityStateMachine.getInstance().synchronizeUniversitiesAsync(false, false);
            }
        });
    }

    @Override
    public void onUniversityDataNotReady() {
    }

    /**
     * Restores the route chosen last time while it is still running, or asks for one.
     */
    @Override
    public void onUniversityDataReady() {
        showProgress(false, 0);

        // For example, a stored route that has ended, or one not found in this organization, opens
        // the route list instead of being selected.
        final University university = MainActivityStateMachine.getInstance().getSelectedUniversity();
        final String eventId = Preferences.User.getLastSelectedEventId();
        final RouteEvent event = (university == null || Strings.isNullOrWhitespace(eventId)) ? null : RouteEventRoutines.getEventForUniversity(eventId, university.Univnum);

        if (event != null && !event.hasEnded()) {
            MainActivityStateMachine.getInstance().setSelectedEventAsync(event);
        } else {
            safeShowRouteEventListDialog();
        }
    }

    @Override
    public void onUniversityDataSyncCanceled() {
        showProgress(false, 0);
    }

    @Override
    public void onUniversityDataSyncFailed(SynchronizeDataResultTypes result, boolean screenLockVisible) {
        safeShowSyncFailedDialog(result, new Runnable() {
            @Override
            public void run() {
                MainActivityStateMachine.getInstance().synchronizeUniversityDataAsync(false, false);
            }
        });
    }

    @Override
    public void onUniversitySelected(final University newValue) {
        // Read back in onUniversitiesReady to restore this organization.
        Preferences.User.setLastSelectedUniversityNumber(newValue.Univnum);
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                _viewToolbar.setTitle(newValue.Name);
                // The subtitle shows the route, which belonged to the previous organization, so it
                // is cleared until a route of the new one is chosen.
                _viewToolbar.setSubtitle(null);
            }
        });
    }

    // endregion

    // region SimpleMessageDialogFragment.Callbacks

    @Override
    public void onDismiss() {
        // Clearing the retry when the dialog closes keeps a retry stored for one dialog from being
        // run by a later dialog's positive button.
        _notOnWifiRetry = null;
    }

    @Override
    public void onNegativeButtonClick() {
    }

    @Override
    public void onNeutralButtonClick() {
    }

    /**
     * Only the not-on-wifi dialog has an action: the user accepts downloading over this
     * connection, for this download and the ones that follow.
     */
    @Override
    public void onPositiveButtonClick() {
        if (_notOnWifiRetry != null) {
            // Set before the retry runs. From then on safeShowSyncFailedDialog retries NotOnWifi
            // failures at once instead of asking.
            MainActivityStateMachine.getInstance().setHasAcknowledgedNotUsingWifi(true);
            _notOnWifiRetry.run();
        }
    }

    // endregion

    // region AttendanceListFragment.IAttendanceListListener

    @Override
    public void onAttendanceListChanged(AttendanceListFragment fragment) {
    }

    @Override
    public void onAttendanceListChanging(AttendanceListFragment fragment) {
    }

    @Override
    public void onAttendanceListRecordClicked(AttendanceListFragment fragment, final RouteStopMemberAttendanceRecord record) {
        // recordAttendance writes the entry and reads member rows, so the click is handled on a
        // background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                recordAttendance(record, null);
            }
        });
    }

    @Override
    public void onAttendanceListScrollChanged(AttendanceListFragment fragment, AbsListView view, int scrollState) {
    }

    // endregion

    private String getSignedInUserId() {
        // The session's username serves as the user id in the favorites rows, the dialogs and the
        // university lookup.
        return ApplicationStateMachine.getInstance().getUserSession().getUsername();
    }

    /**
     * Saves the record as a new pending in_out row of this device and shows the member with the
     * new state. Runs off the UI thread. A tag UID marks the entry as a card scan.
     */
    private void recordAttendance(final RouteStopMemberAttendanceRecord record, final String tagUid) {
        // Each entry gets a new random UUID as its id, so two taps on the same member save two
        // rows.
        final InOut inOut = new InOut(UUID.randomUUID().toString());
        inOut.populateFromRouteStopMemberAttendanceRecord(record);
        // Ties the entry to this device's web service registration.
        inOut.DeviceId = ApplicationStateMachine.getInstance().getWebServiceRegistrationId();
        inOut.IsPending = true;
        inOut.TagUid = tagUid;
        // The entry is saved before the member is looked up, so it stays saved even when nothing
        // can be displayed.
        InOutRoutines.save(inOut);

        LogUtility.log(LogTypes.Informational, TAG, "Attendance recorded: member_id = " + inOut.MemberId + ", in_out_code = " + inOut.InOutCode);

        UniversityMember member = null;
        EventMember eventMember = null;
        CursorWrapper cursor = null;

        try {
            // The first cursor is closed before the variable is reused for the second query. The
            // finally block closes only the second.
            cursor = UniversityMemberRoutines.getMemberCursorById(record.MemberId, record.MemberType, record.EffectiveUnivnum);
            if (cursor != null && cursor.moveToFirst()) {
                member = new UniversityMember();
                member.populateFromCursor(cursor);
            }
            Closeables.safeClose(cursor);

            // The event member may be missing. A null is then passed to the display.
            cursor = EventMemberRoutines.getEventMemberCursorById(record.MemberId, record.MemberType, record.EventId, record.EffectiveUnivnum);
            if (cursor != null && cursor.moveToFirst()) {
                eventMember = new EventMember();
                eventMember.populateFromCursor(cursor);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        // Without a member row the display is skipped, though the entry was already saved.
        if (member == null) {
            return;
        }

        final UniversityMember displayedMember = member;
        final EventMember displayedEventMember = eventMember;
        // The photo is loaded here, off the UI thread, before the view work is posted.
        final Drawable memberPhoto = MediaUtility.safeGetMemberPhoto(member.ActivePhotoId, MediaUtility.DEFAULT_PHOTO_EXTENSION);

        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // An in-out code that does not parse to a state is shown as Absent.
                _coordinatorFragment.safeShowMemberAttendanceDisplay(
                        AttendanceStates.parseOrDefault(inOut.InOutCode, AttendanceStates.Absent),
                        displayedMember,
                        displayedEventMember,
                        memberPhoto,
                        RouteStopAttendanceListCoordinatorFragment.DEFAULT_MEMBER_ATTENDANCE_DISPLAY_DELAY_DEFAULT,
                        inOut);
            }
        });
    }

    /**
     * Records a member found by card or in the member list at the selected stop, the same way a
     * tap on the member in an attendance list does: on the bus unless the member is on it now.
     * Runs off the UI thread.
     */
    private void recordMemberAttendance(final String memberId, final String memberType, final String tagUid) {
        final RouteEventStateHandler eventStateHandler = MainActivityStateMachine.getInstance().getRouteEventStateHandler();
        final University university;
        final RouteEvent routeEvent;
        final RouteStop routeStop;

        // The three values are read under the handler's lock so they belong to the same route and
        // stop. Readiness is checked again because the state may have changed since the tap or
        // pick.
        synchronized (eventStateHandler.InstanceLock) {
            if (!eventStateHandler.isReadyForRouteStopAttendance()) {
                return;
            }
            university = eventStateHandler.getUniversity();
            routeEvent = eventStateHandler.getEvent();
            routeStop = eventStateHandler.getStop();
        }

        final RouteStopMemberAttendanceRecord record = new RouteStopMemberAttendanceRecord();
        CursorWrapper cursor = null;

        try {
            // Of the member's rows for this route in descending order, the first is taken as the
            // current state.
            cursor = MemberAttendanceRoutines.getMemberAttendance(memberId, memberType, university.Univnum, routeEvent.Id, null, SortOrders.Descending);
            if (cursor != null && cursor.moveToFirst()) {
                record.populateFromCursor(cursor);
            } else {
                // A member with no place on this route yet is still recorded.
                record.MemberId = memberId;
                record.MemberType = memberType;
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        // Whatever the stored row held, the entry is marked present now, at the selected stop of
        // the selected route and organization.
        record.LastAttendanceCode = AttendanceCodes.Present;
        record.LastEntryTime = DateTime.now();
        // A null tag UID means a list or member pick (Manual). Any tag UID means a card scan
        // (Scan).
        record.LastEntryType = tagUid == null ? EntryTypes.Manual : EntryTypes.Scan;
        record.EffectiveUnivnum = university.Univnum;
        record.EventId = routeEvent.Id;
        record.RouteId = routeEvent.RouteId;
        record.LastStopId = routeStop.Id;
        record.LastStopDescription = routeStop.Description;
        // For example, a last code equal to On's code becomes Off's code. Off, null or any other
        // code becomes On's code. Comparing from On's side keeps a null code from failing.
        record.LastInOutCode = AttendanceStates.On.getInOutCode().equals(record.LastInOutCode)
                ? AttendanceStates.Off.getInOutCode()
                : AttendanceStates.On.getInOutCode();

        recordAttendance(record, tagUid);
    }

    /**
     * Shows a failure of a download. When the wifi-only preference blocked it, the user may go on
     * over the current connection; once accepted, later downloads go on without asking.
     */
    private void safeShowSyncFailedDialog(final SynchronizeDataResultTypes result, final Runnable retryWithoutWifiCheck) {
        // NotOnWifi alone decides the automatic retry, the dialog's button labels and whether a
        // retry is kept for the positive button.
        final boolean notOnWifi = SynchronizeDataResultTypes.NotOnWifi.equals(result);

        // The user already accepted downloading off wifi, so no dialog is shown and the retry is
        // started in the background.
        if (notOnWifi && MainActivityStateMachine.getInstance().getHasAcknowledgedNotUsingWifi()) {
            // This runs while the machine reports the failure under its lock; the retry waits for
            // the lock, so the machine has finished with the failed download first.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainActivityStateMachine.getInstance().Lock) {
                        retryWithoutWifiCheck.run();
                    }
                }
            });
            return;
        }

        final int messageId;
        // Each known result picks its own message. Any other result shows the general download
        // error.
        if (SynchronizeDataResultTypes.NetworkUnavailable.equals(result)) {
            messageId = R.string.error_network_unavailable;
        } else if (notOnWifi) {
            messageId = R.string.dialog_message_not_on_wifi;
        } else if (SynchronizeDataResultTypes.DownloadCanceled.equals(result)) {
            messageId = R.string.dialog_message_download_canceled;
        } else {
            messageId = R.string.dialog_message_download_error;
        }

        LogUtility.log(LogTypes.Informational, TAG, "Download failed; result = " + result);

        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                showProgress(false, 0);

                FragmentManager fragmentManager = getSupportFragmentManager();
                // Only one message dialog is shown at a time. A failure reported while one is open
                // is dropped, and its retry is not stored.
                if (fragmentManager.findFragmentByTag(SimpleMessageDialogFragment.TAG) == null) {
                    // For example, a NotOnWifi failure stores its retry for onPositiveButtonClick.
                    // Any other failure stores null, so its OK button does nothing more.
                    _notOnWifiRetry = notOnWifi ? retryWithoutWifiCheck : null;
                    SimpleMessageDialogFragment.instantiate(
                            R.string.dialog_title_sync_failed,
                            messageId,
                            true,
                            notOnWifi ? R.string.dialog_action_continue : R.string.dialog_action_ok,
                            notOnWifi ? R.string.dialog_action_cancel : null,
                            null,
                            MainActivity.this).show(fragmentManager, SimpleMessageDialogFragment.TAG);
                }
            }
        });
    }

    private void safeShowRouteEventListDialog() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                University university = MainActivityStateMachine.getInstance().getSelectedUniversity();
                FragmentManager fragmentManager = getSupportFragmentManager();
                RouteEventListDialogFragment fragment = (RouteEventListDialogFragment) fragmentManager.findFragmentByTag(RouteEventListDialogFragment.TAG);

                // A dialog already shown, for example one restored with a recreated screen, is
                // given this activity's callbacks instead of a second dialog being opened.
                if (fragment != null) {
                    fragment.attach(_routeEventListCallbacks);
                } else if (university != null) {
                    RouteEventListDialogFragment.instantiate(getSignedInUserId(), university.Univnum, _routeEventListCallbacks)
                            .show(fragmentManager, RouteEventListDialogFragment.TAG);
                }
            }
        });
    }

    private void safeShowUniversityListDialog() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                UniversityListDialogFragment fragment = (UniversityListDialogFragment) fragmentManager.findFragmentByTag(UniversityListDialogFragment.TAG);

                if (fragment != null) {
                    // As with the route list, a dialog already on screen is reattached rather than
                    // shown twice.
                    fragment.attach(_universityListCallbacks);
                } else {
                    UniversityListDialogFragment.instantiate(getSignedInUserId(), _universityListCallbacks)
                            .show(fragmentManager, UniversityListDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Shows or hides the download progress and its status text.
     */
    private void showProgress(final boolean show, final int statusResourceId) {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // The bar and the status text are always shown or hidden together.
                _viewProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                _viewStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    // The text is set only when showing, so the 0 passed when hiding never reaches
                    // setText.
                    _viewStatus.setText(statusResourceId);
                }
            }
        });
    }

    private void startMemberListActivity() {
        // Each extra is added only once it is chosen. The picked member comes back in
        // onActivityResult under REQUEST_CODE_SELECT_MEMBER.
        University university = MainActivityStateMachine.getInstance().getSelectedUniversity();
        RouteEvent routeEvent = MainActivityStateMachine.getInstance().getSelectedEvent();
        Intent intent = new Intent(this, MemberListActivity.class);

        if (university != null) {
            intent.putExtra(MemberListActivity.ARG_UNIVNUM, university.Univnum);
        }
        if (routeEvent != null) {
            intent.putExtra(MemberListActivity.ARG_EVENT_ID, routeEvent.Id);
        }

        startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
    }
}
