package com.lorvadex.attendance.bus.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.media.MediaUtility;
import com.lorvadex.attendance.bus.common.ui.UiUtility;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.attendance.AttendanceCodes;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.models.attendance.EntryTypes;
import com.lorvadex.attendance.bus.models.attendance.RouteStopMemberAttendanceRecord;
import com.lorvadex.attendance.bus.models.members.MemberStatuses;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.state_handlers.RouteEventStateHandler;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.device.fragments.FragmentUtility;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.delegates.Action;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.notifications.SimpleNotifier;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public class AttendanceListFragment extends TabStripFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        RouteEventStateHandler.IRouteEventStateListener {
    private static final int LOADER_ID_ROUTE_STOP_MEMBER_ATTENDANCE = 0;
    public static final String TAG = "AttendanceListFragment";
    public static final String ARG_ATTENDANCE_MODE = "attendanceState";

    protected AttendanceStates _attendanceState;
    protected RouteEventStateHandler _eventStateHandler;
    protected GridView _gridView;
    protected ProgressBar _loadingProgressBar;
    protected AttendanceCursorAdapter _memberAdapter;
    protected volatile boolean _newLoaderFlag;
    protected TextView _noMembersTextView;

    protected SimpleNotifier<IAttendanceListListener> _attendanceNotifier =
            new SimpleNotifier<>();
    /**
     * Registered only between onResume and onPause for the photos-downloaded broadcast.
     * Notifying a data change makes the grid rebind its rows, and rows still showing the default photo then
     * retry their load.
     */
    private BroadcastReceiver _activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            if (_memberAdapter != null)
                _memberAdapter.notifyDataSetChanged();
        }
    };

    //region BaseFragment Constructor

    /**
     * Constructor.
     */
    public AttendanceListFragment() {
        super();
        // Exceptions thrown by a listener during a notification are logged under TAG instead of
        // reaching the caller.
        _attendanceNotifier.setExceptionHandler(new IExceptionHandler() {
            @Override
            public void onException(Throwable ex) {
                LogUtility.logError(TAG, ex);
            }
        });
    }

    //endregion

    //region BaseFragment Creation Methods

    /**
     * Creates a new AttendanceListFragment and returns the instance.
     *
     * @param eventStateHandler The {@link RouteEventStateHandler} instance to attach.
     * @param attendanceState   The attendance state used to filter the attendance list
     * @return The instance of this fragment
     */
    public static AttendanceListFragment instantiate(final RouteEventStateHandler eventStateHandler,
                                                     final AttendanceStates attendanceState) {
        // The attendance state and title go into the arguments so a recreated fragment can restore
        // them. The state handler is set directly and is not stored in the Bundle, so it must be
        // set again after recreation.
        final Bundle args = new Bundle();
        args.putSerializable(ARG_ATTENDANCE_MODE, attendanceState);
        args.putString("title", attendanceState.getTitle());

        final AttendanceListFragment fragment = new AttendanceListFragment();
        fragment.setArguments(args);
        fragment.setRouteEventStateHandler(eventStateHandler);

        return fragment;
    }

    //endregion

    //region Lifecycle Methods

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Perform rest of initialization
        Bundle stateArgs = savedInstanceState != null ? savedInstanceState : getArguments();
        initialize(stateArgs);

        // Always try to attach the event state handler
        attachEventStateHandler();

        // Always try to initialize the loader
        initializeLoader();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Perform initializations
        Bundle stateArgs = savedInstanceState != null ? savedInstanceState : getArguments();
        initialize(stateArgs);

        // Create the adapter
        _memberAdapter = new AttendanceCursorAdapter(getContext(), null, true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflate the view for this fragment
        View view = inflater.inflate(R.layout.fragment_attendance_list_main, container, false);

        // Initialize access to the child views
        _gridView = (GridView) view.findViewById(R.id.attendanceGrid);
        _loadingProgressBar = (ProgressBar) view.findViewById(R.id.genericListProgressBar);
        _noMembersTextView = (TextView) view.findViewById(R.id.genericListEmptyText);

        // The grid stays hidden behind the progress bar until the first load finishes.
        _gridView.setVisibility(View.GONE);
        _noMembersTextView.setVisibility(View.GONE);
        _loadingProgressBar.setVisibility(View.VISIBLE);

        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // Get as cursor adapter
                AttendanceCursorAdapter adapter = Objects.as(
                        parent.getAdapter(),
                        AttendanceCursorAdapter.class);

                // Make sure we have a valid cursor adapter
                if (adapter == null)
                    return;

                // Get the cursor from the adapter
                Cursor cursor = adapter.getCursor();
                // A click that arrives while the cursor is missing or closed, for example during a
                // reset, is ignored.
                if (cursor == null || cursor.isClosed())
                    return;

                // Build a manual "present" attendance record for the clicked member.
                RouteStopMemberAttendanceRecord record = new RouteStopMemberAttendanceRecord();
                record.populateFromCursor(cursor);
                record.LastAttendanceCode = AttendanceCodes.Present;
                record.LastEntryTime = DateTime.now();
                record.LastEntryType = EntryTypes.Manual;

                // Attach the record to the current university, event and stop of the
                // event state handler.
                University university = _eventStateHandler.getUniversity();
                RouteEvent routeEvent = _eventStateHandler.getEvent();
                RouteStop routeStop = _eventStateHandler.getStop();

                record.EffectiveUnivnum = university.Univnum;
                record.EventId = routeEvent.Id;
                record.RouteId = routeEvent.RouteId;
                record.LastStopId = routeStop.Id;
                record.LastStopDescription = routeStop.Description;

                // The click moves the member to the opposite state: a member on the On list gets
                // the Off code, and one on the Absent or Off list gets the On code.
                switch (_attendanceState) {
                    case On:
                        record.LastInOutCode = AttendanceStates.Off.getInOutCode();
                        break;
                    case Absent:
                    case Off:
                        record.LastInOutCode = AttendanceStates.On.getInOutCode();
                        break;
                }

                // The record is only passed to listeners; this fragment does not save it.
                notifyRecordClicked(record);
            }
        });

        _gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                notifyAttendanceListScrollChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        _gridView.setAdapter(_memberAdapter);

        // Perform rest of initialization
        initialize(savedInstanceState);

        // Update background color based on selected state!
        switch (_attendanceState) {
            case Absent:
                view.setBackgroundResource(R.color.attendance_item_body_absent);
                break;
            case On:
                view.setBackgroundResource(R.color.attendance_item_body_on);
                break;
            case Off:
                view.setBackgroundResource(R.color.attendance_item_body_off);
                break;
        }

        // Final setup and return the view
        _gridView.setAdapter(_memberAdapter);
        return view;
    }

    /**
     * Creates a {@link CursorLoader} instance used to load a {@link Cursor} for the
     * specified loader id.
     *
     * @param loaderId Id specifying the type of Loader to create.
     * @param args     Loader specific optional arguments.
     * @return Returns a new {@link Loader} instance.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Check loader id and handle each case
        switch (loaderId) {
            case LOADER_ID_ROUTE_STOP_MEMBER_ATTENDANCE:
                break;
            default:
                return null;
        }

        // Initialize identifiers
        String eventId = "";
        String selectedRouteStopId = "";
        String applicableUnivnum = "";

        if (_eventStateHandler != null) {
            // Get state related values
            RouteEvent routeEvent = _eventStateHandler.getEvent();
            RouteStop selectedStop = _eventStateHandler.getStop();
            University university = _eventStateHandler.getUniversity();

            eventId = (routeEvent != null) ? routeEvent.Id : "";
            selectedRouteStopId = (selectedStop != null) ? selectedStop.Id : "";
            applicableUnivnum = (university != null) ? university.Univnum : "";
        }

        // Build query using SimpleSQLiteQueryBuilder
        SimpleSQLiteQueryBuilder qb = new SimpleSQLiteQueryBuilder();
        // Most recent entries come first, with ties ordered by last name and then first name.
        qb.addSortExpression(
                "last_entry_time_millis",
                SortOrders.Descending
        ).addSortExpression(
                "last_name",
                SortOrders.Ascending
        ).addSortExpression(
                "first_name",
                SortOrders.Ascending
        );

        ConditionalClauseBuilder cc = qb.getWhereClauseBuilder();
        cc.addConditionUsingBindValue(
                        "event_id",
                        ConditionalOperators.Equal, eventId
                )
                .addConditionUsingBindValue(
                        "effective_univnum",
                        ConditionalOperators.Equal, applicableUnivnum
                )
                .addConditionUsingBindValue(
                        "member_status",
                        ConditionalOperators.Equal, MemberStatuses.Active.getCode()
                );

        // Absent means the member has no in/out code yet and the last stop is the selected stop.
        // The On and Off lists match the in/out code of their state.
        if (_attendanceState == AttendanceStates.Absent) {
            cc.addCondition(
                            "last_in_out_code",
                            ConditionalOperators.IsNull)
                    .addConditionUsingBindValue(
                            "last_stop_id",
                            ConditionalOperators.Equal, selectedRouteStopId
                    );
        } else {
            cc.addConditionUsingBindValue(
                    "last_in_out_code",
                    ConditionalOperators.Equal, _attendanceState.getInOutCode()
            );
        }


        // Every newly created or restarted loader marks its first result to be shown with the fade
        // transition.
        _newLoaderFlag = true;
        return new CursorLoader(
                getContext(),
                ApplicationContentProvider.ContentUris.MemberAttendance.getContentUri(),
                null,
                cc.toString(),
                cc.getBindValuesAsArray(),
                qb.getSortExpressionsAsString());
    }

    @Override
    public void onDestroy() {
        try {
            // changeCursor closes the old cursor, so the adapter releases its data before the
            // fragment goes away.
            if (_memberAdapter != null)
                _memberAdapter.changeCursor(null);
            _memberAdapter = null;

            // Remove event listener
            removeEventStateHandler();
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Handles the load finished callback for the specified loader.
     *
     * @param cursorLoader The {@link Loader} instance.
     * @param cursor       The {@link Cursor} returned.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        // Move cursor to first record
        if (cursor != null && !cursor.isClosed())
            cursor.moveToFirst();

        // Lastly, update the adapter
        updateMemberAdapterAsync(cursor, _newLoaderFlag);
        // Cleared after use so later results from the same loader, such as content changes, swap
        // without animation.
        _newLoaderFlag = false;
    }

    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param cursorLoader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
        // With the loader reset its cursor must no longer be used, so the adapter drops it.
        _newLoaderFlag = false;
        if (_memberAdapter != null)
            _memberAdapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the receiver is never left registered while
        // paused.
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(_activityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvadex.attendance.bus.services.download_service.broadcasts.PHOTOS_DOWNLOADED");
        LocalBroadcastManager.getInstance(App.getContext())
                .registerReceiver(_activityReceiver, intentFilter);
    }

    /**
     * Saves the attendance state and the title.
     *
     * @param savedInstanceState Instances values to be saved for later usage.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the same keys as instantiate so restoreInstanceState reads either Bundle the same
        // way.
        savedInstanceState.putSerializable(ARG_ATTENDANCE_MODE, _attendanceState);
        savedInstanceState.putString("title", _attendanceState.getTitle());
    }


    //endregion

    //region RouteEventStateHandler.IRouteEventStateListener Implementation

    @Override
    public void onEventChanged(RouteEvent newEvent) {
        // Any change to event, stop or university alters the query's bound values, so the loader
        // is rebuilt.
        restartLoader();
    }

    @Override
    public void onStopChanged(RouteStop newStop) {
        restartLoader();
    }

    @Override
    public void onUniversityChanged(University newUniversity) {
        restartLoader();
    }

    //endregion

    //region RouteEventStateHandler.IRouteEventStateListener "Unnecessary" Implementation

    @Override
    public void onEventChanging(RouteEvent oldEvent, RouteEvent newEvent) {
    }

    @Override
    public void onStopChanging(RouteStop oldStop, RouteStop newStop) {
    }

    @Override
    public void onUniversityChanging(University oldUniversity, University newUniversity) {
    }

    //endregion

    //region Public Methods

    /**
     * Registers the passed in IAttendanceListListener implementation.
     *
     * @param listener         An implementation of the IAttendanceListListener implementation.
     * @param useWeakReference Whether the listener should be held through a weak reference.
     */
    public void registerAttendanceListener(IAttendanceListListener listener, boolean useWeakReference) {
        // With a weak reference the notifier does not keep the listener alive, so the caller must
        // hold a strong reference elsewhere.
        if (useWeakReference)
            _attendanceNotifier.addListenerReference(new WeakReference<>(listener));
        else
            _attendanceNotifier.addListener(listener);
    }

    /**
     * Returns the current {@link AttendanceStates} state.
     *
     * @return The instance of AttendanceStates representing the state.
     */
    public AttendanceStates getAttendanceState() {
        return _attendanceState;
    }

    /**
     * Returns the current number of attendance records available.
     *
     * @return An integer denoting the number of attendance records available.
     */
    public int getAttendanceCount() {
        // Before onCreate, or after onDestroy, the count is 0.
        return _memberAdapter != null
                ? _memberAdapter.getCount()
                : 0;
    }

    /**
     * Returns the title for the fragment followed by the current number of attendance records.
     *
     * @return The title value desired when using this fragment.
     */
    @Override
    public String getTitle() {
        // The count is appended to the title, for example "On: 12", or ": 12" when there is no
        // title.
        return Strings.valueOrEmpty(super.getTitle()) + ": " + String.valueOf(getAttendanceCount());
    }

    /**
     * Unregisters the passed in IAttendanceListListener implementation such that no further
     * notifications will be sent.
     *
     * @param listener An implementation of the IAttendanceListListener implementation.
     */
    public void unregisterAttendanceListener(IAttendanceListListener listener) {
        _attendanceNotifier.removeListener(listener);
    }

    //endregion

    //region AttendanceListFragment-Specific Public Methods

    /**
     * Sets the {@code AttendanceStates} for the list to use.
     *
     * @param attendanceState Valid values are the {@code AttendanceState} constants
     *                        {@link AttendanceStates#Absent}, {@link AttendanceStates#On},
     *                        and {@link AttendanceStates#Off}.  This value identifies the
     *                        state that will be used to filter the attendance list.
     */
    public void setAttendanceState(AttendanceStates attendanceState) {
        _attendanceState = attendanceState;
    }

    /**
     * Sets the {@link RouteEventStateHandler} to be used for this {@link AttendanceListFragment}.
     *
     * @param eventStateHandler The instance of {@code RouteEventStateHandler} to be used for
     *                          this {@code AttendanceListFragment} or null if the currently
     *                          referenced instance should be removed.
     */
    public void setRouteEventStateHandler(final RouteEventStateHandler eventStateHandler) {
        // The old handler is unregistered, replaced, re-registered and the loader restarted
        // only when the new instance differs from the current one.
        if ((_eventStateHandler == null && eventStateHandler != null) ||
                (_eventStateHandler != null && eventStateHandler == null) ||
                (_eventStateHandler != eventStateHandler)) {
            removeEventStateHandler();
            _eventStateHandler = eventStateHandler;
            attachEventStateHandler();
            restartLoader();
        }
    }

    //endregion

    //region AttendanceListFragment-Specific Protected Methods

    /**
     * If there is an event state handler, this method will attach to the instance
     * so that any notifications are received.
     */
    protected void attachEventStateHandler() {
        // Attempt to attach to the event state handler
        if (_eventStateHandler != null) {
            // Set as a listener so that we get updates when event, stop, or university changes
            _eventStateHandler.registerListener(this, true);
        }
    }

    @Override
    protected void initialize(@Nullable Bundle stateArgs) {
        super.initialize(stateArgs);
        // Restores the attendance state only when a Bundle is given; a null Bundle keeps the
        // current state.
        restoreInstanceState(stateArgs);
    }

    /**
     * Requires the view to exist, since it changes the grid, empty text and progress bar.
     */
    protected void initializeLoader() {
        // Make adjustments with regard to visibility
        _gridView.setVisibility(View.GONE);
        _noMembersTextView.setVisibility(View.GONE);
        _loadingProgressBar.setVisibility(View.VISIBLE);

        // Notify that the attendance is changing
        notifyAttendanceChanging();

        // Initialize the loader to start things out!
        getLoaderManager().initLoader(LOADER_ID_ROUTE_STOP_MEMBER_ATTENDANCE, null, this);
    }

    /**
     * Restarts the loader on the UI thread, but only if the loader already exists.
     */
    protected void restartLoader() {
        // Restart loader on the UI thread
        FragmentUtility.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                // Update visibility
                _gridView.setVisibility(View.GONE);
                _noMembersTextView.setVisibility(View.GONE);
                _loadingProgressBar.setVisibility(View.VISIBLE);

                // Notify that we are changing the attendance...
                notifyAttendanceChanging();

                // Restart loader if necessary
                LoaderManager manager = getLoaderManager();
                Loader<Cursor> loader = manager.getLoader(LOADER_ID_ROUTE_STOP_MEMBER_ATTENDANCE);
                // Before initializeLoader has created the loader nothing is restarted; the later
                // initLoader builds it with the current state.
                if (loader != null) {
                    manager.restartLoader(LOADER_ID_ROUTE_STOP_MEMBER_ATTENDANCE, null, AttendanceListFragment.this);
                }
            }
        });
    }

    //endregion

    //region BaseFragment Private Methods

    private void restoreInstanceState(final Bundle stateArgs) {
        if (stateArgs != null) {
            _attendanceState = (AttendanceStates) stateArgs.getSerializable(ARG_ATTENDANCE_MODE);
        }
    }

    //endregion

    //region AttendanceListFragment Methods

    protected void notifyAttendanceChanged() {
        _attendanceNotifier.notifyListeners(new Action1<IAttendanceListListener>() {
            @Override
            public void invoke(IAttendanceListListener arg) {
                arg.onAttendanceListChanged(AttendanceListFragment.this);
            }
        });
    }

    protected void notifyAttendanceChanging() {
        _attendanceNotifier.notifyListeners(new Action1<IAttendanceListListener>() {
            @Override
            public void invoke(IAttendanceListListener arg) {
                arg.onAttendanceListChanging(AttendanceListFragment.this);
            }
        });
    }

    protected void notifyAttendanceListScrollChanged(final AbsListView view, final int scrollState) {
        _attendanceNotifier.notifyListeners(new Action1<IAttendanceListListener>() {
            @Override
            public void invoke(IAttendanceListListener arg) {
                arg.onAttendanceListScrollChanged(AttendanceListFragment.this, view, scrollState);
            }
        });
    }

    protected void notifyRecordClicked(final RouteStopMemberAttendanceRecord record) {
        _attendanceNotifier.notifyListeners(new Action1<IAttendanceListListener>() {
            @Override
            public void invoke(IAttendanceListListener arg) {
                arg.onAttendanceListRecordClicked(AttendanceListFragment.this, record);
            }
        });
    }

    /**
     * Removes the currently attached instance of {@code RouteEventStateHandler} for this
     * {@code AttendanceListFragment}.  This method does not attempt to start or stop the loader.
     */
    protected void removeEventStateHandler() {
        // Remove event listener
        if (_eventStateHandler != null)
            _eventStateHandler.unregisterListener(this);
    }

    /**
     * Updates the adapter for the GridView on the main thread.
     *
     * @param cursor            The {@link Cursor} used to populate the {@link AttendanceCursorAdapter}
     *                          adapter.
     * @param animateTransition Flag specifying whether the swapping of the cursor
     *                          should be animated or not.
     */
    protected void updateMemberAdapterAsync(final Cursor cursor, final boolean animateTransition) {
        // Make sure we update the cursor using the main thread
        FragmentUtility.runInForeground(AttendanceListFragment.this, new Runnable() {
            @Override
            public void run() {
                // An action used to update the member adapter
                final Action updateMemberAdapterRunnable = new Action() {
                    @Override
                    public void invoke() {
                        // Make sure there is no problem with updating UI
                        // if View hierarchy is defunct...
                        if (!isVisible()) return;

                        // A cursor closed meanwhile was replaced by a later load, whose own
                        // update shows the list; applying this one would hide it again.
                        if (cursor != null && cursor.isClosed()) return;

                        // Update the cursor only if it is valid
                        if (cursor == null) {
                            _gridView.setVisibility(View.GONE);
                            _noMembersTextView.setVisibility(View.VISIBLE);
                            _loadingProgressBar.setVisibility(View.GONE);
                            return;
                        }

                        // Update the cursor
                        _memberAdapter.changeCursor(cursor);

                        // Update UI elements
                        if (cursor.getCount() > 0) {
                            _gridView.setVisibility(View.VISIBLE);
                            _noMembersTextView.setVisibility(View.GONE);
                            _loadingProgressBar.setVisibility(View.GONE);
                        } else {
                            _gridView.setVisibility(View.GONE);
                            _noMembersTextView.setVisibility(View.VISIBLE);
                            _loadingProgressBar.setVisibility(View.GONE);
                        }
                    }
                };

                // Update the adapter animated
                if (animateTransition) {
                    // Fade the grid out, update the adapter, then fade the grid back in.
                    final long shortAnimationTime = UiUtility.getShortAnimationTime();

                    // Remove previous listeners and animations
                    _gridView.setLayoutAnimationListener(null);
                    _gridView.animate().cancel();
                    _gridView.clearAnimation();

                    // Fade out the grid
                    _gridView.animate().alpha(0).setDuration(shortAnimationTime).setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Perform UI updates based on cursor and animate GridView
                                    // back to visibility.
                                    if (isVisible()) {
                                        updateMemberAdapterRunnable.invoke();
                                        _gridView.animate()
                                                .alpha(1f)
                                                .setDuration(shortAnimationTime)
                                                .setListener(null)
                                                .start();
                                    }

                                    // Notify listeners that the attendance list changed
                                    notifyAttendanceChanged();
                                }
                            }
                    ).start();
                } else {
                    // Without animation the adapter is updated before listeners are notified, so
                    // getAttendanceCount gives the new count.
                    updateMemberAdapterRunnable.invoke();
                    notifyAttendanceChanged();
                }
            }
        });
    }

    //endregion

    //region AttendanceCursorAdapter Private Static Class

    private static class AttendanceCursorAdapter extends CursorAdapter {
        private CursorIndices _cursorIndices;
        private LayoutInflater _inflater;
        protected String _labelOnBusStopFormatString;
        protected String _labelOffBusStopFormatString;

        //region Constructor

        /**
         * Constructor.
         */
        public AttendanceCursorAdapter(Context context, Cursor cursorData, boolean autoRequery) {
            super(context, cursorData, autoRequery);
            _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Retrieve some resource strings that we'll need later.
            _labelOnBusStopFormatString = App.getResourceString(R.string.label_on_bus_stop_format_string);
            _labelOffBusStopFormatString = App.getResourceString(R.string.label_off_bus_stop_format_string);
        }

        //endregion

        //region CursorAdapter Overrides

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = _inflater.inflate(R.layout.member_attendance_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.LayoutRoot = convertView;
            holder.AttendanceExceptionTextView = (TextView) convertView.findViewById(R.id.attendanceException);
            holder.OffStopTextView = (TextView) convertView.findViewById(R.id.offStopLabel);
            holder.OnStopTextView = (TextView) convertView.findViewById(R.id.onStopLabel);
            holder.MemberNameTextView = (TextView) convertView.findViewById(R.id.memberName);
            holder.MemberPhotoImageView = (ImageView) convertView.findViewById(R.id.attendanceCellMemberImage);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(final View view, Context context, final Cursor cursor) {
            // Initialize the cursor indices if necessary
            if (_cursorIndices == null) {
                _cursorIndices = new CursorIndices();
                _cursorIndices.ActivePhotoId = cursor.getColumnIndex("active_photo_id");
                _cursorIndices.FirstName = cursor.getColumnIndex("first_name");
                _cursorIndices.IsInRoute = cursor.getColumnIndex("in_route");
                // LastAttendanceCode and LastInOutCode both read "last_in_out_code", so the row
                // color below follows the in/out code.
                _cursorIndices.LastAttendanceCode = cursor.getColumnIndex("last_in_out_code");
                _cursorIndices.LastName = cursor.getColumnIndex("last_name");
                _cursorIndices.LastInOutCode = cursor.getColumnIndex("last_in_out_code");
                _cursorIndices.LastOffEntryTimeMillis = cursor.getColumnIndex("last_out_entry_time_millis");
                _cursorIndices.LastOffStopDescription = cursor.getColumnIndex("last_out_stop_description");
                _cursorIndices.LastOnEntryTimeMillis = cursor.getColumnIndex("last_in_entry_time_millis");
                _cursorIndices.LastOnStopDescription = cursor.getColumnIndex("last_in_stop_description");
                _cursorIndices.LastOnStopId = cursor.getColumnIndex("last_in_stop_id");
                _cursorIndices.LastStopId = cursor.getColumnIndex("last_stop_id");
                _cursorIndices.LastStopIsValid = cursor.getColumnIndex("last_stop_is_valid");
                _cursorIndices.MemberId = cursor.getColumnIndex("member_id");
                _cursorIndices.PersonalId = cursor.getColumnIndex("personal_id");
                _cursorIndices.Suspended = cursor.getColumnIndex("suspended");
            }

            // Get the view holder attached to the view
            ViewHolder holder = (ViewHolder) view.getTag();

            // Useful for helping us get the datetime fields
            CursorWrapper cursorWrapper = new CursorWrapper(cursor);

            // Retrieve all the values that we'll need for building our exception
            boolean inRoute = Objects.safeCastTo(cursor.getInt(_cursorIndices.IsInRoute), boolean.class, false, true);
            String lastAttendanceCode = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastAttendanceCode));
            String lastInOutCode = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastInOutCode));
            DateTime lastOffEntryTimeLocal = cursorWrapper.safeGetDateTimeLocal(_cursorIndices.LastOffEntryTimeMillis);
            String lastOffStopDescription = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastOffStopDescription));
            DateTime lastOnEntryTimeLocal = cursorWrapper.safeGetDateTimeLocal(_cursorIndices.LastOnEntryTimeMillis);
            String lastOnStopDescription = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastOnStopDescription));
            String lastOnStopId = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastOnStopId));
            String lastStopId = Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastStopId));
            boolean lastStopIsValid = Objects.safeCastTo(cursor.getInt(_cursorIndices.LastStopIsValid), boolean.class, false, true);
            String memberName = Strings.valueOrEmpty(cursor.getString(_cursorIndices.FirstName)) + " " + Strings.valueOrEmpty(cursor.getString(_cursorIndices.LastName));
            String memberId = Strings.valueOrEmpty(cursor.getString(_cursorIndices.PersonalId));
            String memberPhotoId = Strings.valueOrEmpty(cursor.getString(_cursorIndices.ActivePhotoId));
            boolean suspended = Objects.safeCastTo(cursor.getInt(_cursorIndices.Suspended), boolean.class, false, false);

            // The stop is valid if there is no last stop or the last stop is flagged as valid
            boolean stopIsValid = true;
            if (!Strings.isNullOrWhitespace(lastStopId) && !lastStopIsValid)
                stopIsValid = false;

            // Remember the cursor position so that stale photo loads can be detected
            int holderPosition = cursor.getPosition();

            // Now we need to find the exception text
            StringBuilder exceptionTextBuilder = new StringBuilder();
            if (Strings.isNullOrWhitespace(lastOnStopId))
                exceptionTextBuilder.append(
                        App.getResourceString(R.string.attendance_state_absent));

            if (suspended)
                exceptionTextBuilder.append(
                        exceptionTextBuilder.length() > 0 ? " / " : "")
                        .append(App.getResourceString(R.string.attendance_exception_suspended));

            if (Strings.isNotNullOrWhitespace(lastOnStopId)) {
                if (!inRoute)
                    exceptionTextBuilder.append(
                            exceptionTextBuilder.length() > 0 ? " / " : "")
                            .append(App.getResourceString(R.string.attendance_exception_invalid_route));

                if (inRoute && !stopIsValid)
                    exceptionTextBuilder.append(
                            exceptionTextBuilder.length() > 0 ? " / " : "")
                            .append(App.getResourceString(R.string.attendance_exception_invalid_stop));
            }

            // Before we change the MemberId, push a reference to the previous one
            String previousMemberId = holder.MemberId;
            holder.MemberId = memberId;

            // Update the holder
            holder.MemberNameTextView.setText(memberName);
            holder.MemberPhotoId = memberPhotoId;
            holder.AttendanceExceptionTextView.setText(exceptionTextBuilder.toString());
            holder.Position = holderPosition;

            // On Stop Description
            if (Strings.isNotNullOrWhitespace(lastOnStopDescription))
                holder.OnStopTextView.setText(String.format(
                        _labelOnBusStopFormatString,
                        lastOnEntryTimeLocal.toString("h:mm a"),
                        lastOnStopDescription));

            // Off Stop Description
            if (Strings.isNotNullOrWhitespace(lastOffStopDescription) &&
                    AttendanceStates.Off.getInOutCode().equals(lastInOutCode)) {
                holder.OffStopTextView.setText(String.format(
                        _labelOffBusStopFormatString,
                        lastOffEntryTimeLocal.toString("h:mm a"),
                        lastOffStopDescription));
            }

            // Main Label
            if (exceptionTextBuilder.length() > 0)
                holder.AttendanceExceptionTextView.setVisibility(View.VISIBLE);
            else
                holder.AttendanceExceptionTextView.setVisibility(View.GONE);

            // Now we need to update the color of the view!
            if (suspended) {
                holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_suspended);
            } else if (!inRoute) {
                holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_invalid_route);
            } else if (!stopIsValid) {
                holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_invalid_stop);
            } else {
                // Update background color based on selected state!
                AttendanceStates attendanceState = AttendanceStates.parseOrDefault(lastAttendanceCode, AttendanceStates.Absent);
                switch (attendanceState) {
                    case Absent:
                        holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_absent);
                        break;
                    case On:
                        holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_on);
                        break;
                    case Off:
                        holder.LayoutRoot.setBackgroundResource(R.color.attendance_item_body_off);
                        break;
                }
            }

            // A photo load starts only when the holder shows the default photo or now shows a
            // different member. A rebind of the same member whose real photo is already shown
            // keeps the image and avoids a needless reload.
            if (holder.IsDefaultPhoto || !TextUtils.equals(previousMemberId, memberId)) {
                // The old image is cleared at once so a recycled row never briefly shows the
                // previous member's photo.
                holder.MemberPhotoImageView.setImageDrawable(null);
                holder.IsDefaultPhoto = true;

                // Setup arguments necessary to load the member photo
                MemberPhotoLoadArguments args = new MemberPhotoLoadArguments();
                args.MemberId = memberId;
                args.MemberPhotoId = memberPhotoId;
                args.PhotoFileExtension = ".jpg";
                // The position and member id captured here are what onPostExecute compares against
                // the holder to tell whether the result is stale.
                args.ViewHolderPosition = holderPosition;
                args.ViewHolderReference = new WeakReference<>(holder);

                // Execute the task on the thread pool executor
                new AsyncMemberPhotoLoaderTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
        }

        //endregion

        //region AttendanceCursorAdapter Private Static Classes

        private static class ViewHolder {
            public TextView AttendanceExceptionTextView;
            public boolean IsDefaultPhoto;
            public View LayoutRoot;
            public String MemberId;
            public TextView MemberNameTextView;
            public String MemberPhotoId;
            public ImageView MemberPhotoImageView;
            public TextView OffStopTextView;
            public TextView OnStopTextView;
            public int Position;
        }

        private static class MemberPhotoLoadArguments {
            public String MemberId;
            public String MemberPhotoId;
            public String PhotoFileExtension;
            public int ViewHolderPosition;
            public WeakReference<ViewHolder> ViewHolderReference;
        }

        /**
         * Loads a member photo in the background and fades it into the view holder, provided
         * the holder is still bound to the same member and position.
         */
        private static class AsyncMemberPhotoLoaderTask extends AsyncTask<MemberPhotoLoadArguments, Void, Drawable> {
            private MemberPhotoLoadArguments _arguments;

            /**
             * Runs on a pool thread, so it only reads the arguments and loads the drawable; no
             * view is touched until onPostExecute. A missing or blank photo id returns null, which
             * later shows the default photo.
             */
            @Override
            protected Drawable doInBackground(MemberPhotoLoadArguments... parameters) {
                _arguments = parameters[0];
                if (_arguments == null || Strings.isNullOrWhitespace(_arguments.MemberPhotoId))
                    return null;
                Drawable memberPhoto = MediaUtility.safeGetMemberPhoto(_arguments.MemberPhotoId, _arguments.PhotoFileExtension);
                return memberPhoto != null ? memberPhoto : null;
            }

            @Override
            protected void onPostExecute(Drawable memberPhoto) {
                // Get any membership view holder for the current member. If the position
                // of the view holder does not equal the position specified by the cached arguments,
                // or the arguments' MemberId does not match the MemberId of the current view holder,
                // then the member that it is/was attached to has changed and this result is obsolete
                ViewHolder viewHolder = _arguments.ViewHolderReference.get();
                // The holder may have been recycled for another row while the photo loaded. The
                // result is applied only if the holder is still alive and still bound to the same
                // cursor position and member id as when the load started; otherwise it is dropped.
                if (viewHolder == null ||
                        _arguments.ViewHolderPosition != viewHolder.Position ||
                        !TextUtils.equals(_arguments.MemberId, viewHolder.MemberId))
                    return;

                Drawable photo = memberPhoto != null ? memberPhoto : MediaUtility.DEFAULT_MEMBER_PHOTO;
                // Marking the default photo lets the next bindView of this holder retry the load,
                // for example after a photo download broadcast invalidates the list.
                viewHolder.IsDefaultPhoto = memberPhoto == null;

                ImageView memberPhotoImageView = viewHolder.MemberPhotoImageView;
                // Any running fade is cancelled and the alpha reset to 0 before the new drawable
                // is set, so the fade-in always starts from fully transparent.
                memberPhotoImageView.animate().cancel();
                memberPhotoImageView.clearAnimation();
                memberPhotoImageView.setAlpha(0f);
                memberPhotoImageView.setVisibility(View.VISIBLE);
                memberPhotoImageView.setImageDrawable(photo);
                memberPhotoImageView.animate()
                        .alpha(1f)
                        .setDuration(UiUtility.getShortAnimationTime())
                        .setListener(null);
            }
        }

        /**
         * Simple class that holds indices for all cursor column indices.
         */
        private static class CursorIndices {
            public int ActivePhotoId;
            public int FirstName;
            public int IsInRoute;
            public int LastAttendanceCode;
            public int LastInOutCode;
            public int LastName;
            public int LastOffEntryTimeMillis;
            public int LastOffStopDescription;
            public int LastOnEntryTimeMillis;
            public int LastOnStopDescription;
            public int LastOnStopId;
            public int LastStopId;
            public int LastStopIsValid;
            public int MemberId;
            public int PersonalId;
            public int Suspended;
        }

        //endregion
    }

    //endregion

    //region IAttendanceListListener Public Static Interface

    public interface IAttendanceListListener {
        /**
         * onAttendanceListChanging comes before each load and onAttendanceListChanged after its
         * result is handled.
         */
        void onAttendanceListChanged(AttendanceListFragment fragment);
        void onAttendanceListChanging(AttendanceListFragment fragment);
        void onAttendanceListRecordClicked(
                AttendanceListFragment fragment,
                RouteStopMemberAttendanceRecord record);
        void onAttendanceListScrollChanged(
                AttendanceListFragment fragment,
                AbsListView view,
                int scrollState);
    }

    //endregion
}
