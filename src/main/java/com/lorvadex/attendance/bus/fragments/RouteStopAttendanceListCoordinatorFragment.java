/*
 * Hosts three attendance list pages (Absent, On, Off) in a tabbed pager, alongside child fragments
 * for the stop list, the stop spinner and a member overlay. onCreate builds the pager adapter, and
 * the coordinator registers itself as attendance listener on every page so that list changes
 * trigger a delayed refresh of the tab titles. setRouteEventStateHandler is the one entry point
 * for the shared RouteEventStateHandler: it swaps the listener registration and pushes the handler
 * to the stop list, the spinner and each page. The overlay starts hidden;
 * safeShowMemberAttendanceDisplay fills it, fades it in, and posts a timed fade-out.
 */
package com.lorvadex.attendance.bus.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.adapters.AttendanceFragmentPagerAdapter;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.attendance.RouteStopMemberAttendanceRecord;
import com.lorvadex.attendance.bus.models.members.EventMember;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.state_handlers.RouteEventStateHandler;
import com.lorvadex.device.fragments.FragmentUtility;
import com.lorvadex.utilities.Objects;

import java.util.List;

public class RouteStopAttendanceListCoordinatorFragment extends Fragment implements AttendanceListFragment.IAttendanceListListener, RouteEventStateHandler.IRouteEventStateListener {
    public static final String TAG = "RouteStopAttendanceListCoordinatorFragment";
    /**
     * Overlay durations in milliseconds; safeShowMemberAttendanceDisplay falls back to the 2000 ms
     * default when its caller passes a delay of zero or less.
     */
    public static final int DEFAULT_MEMBER_ATTENDANCE_DISPLAY_DELAY_DEFAULT = 2000;
    public static final int DEFAULT_MEMBER_ATTENDANCE_DISPLAY_DELAY_SHORT = 1250;
    public static final int DEFAULT_MEMBER_ATTENDANCE_DISPLAY_DELAY_EXCEPTION = 3000;

    private ViewPager _viewPager;
    private TabLayout _attendanceTabLayout;
    private RouteStopListFragment _routeStopListFragment;
    private AttendanceFragmentPagerAdapter _pagerAdapter;
    private RouteStopSpinnerFragment _routeStopSpinnerFragment;
    private RouteEventStateHandler _eventStateHandler;
    /**
     * Starts as Absent in onCreateView and changes only when a selected page reports a non-null
     * state, so it always holds the last known page state.
     */
    private AttendanceStates _selectedAttendanceState;

    private MemberAttendanceDisplayFragment _memberAttendanceDisplayFragment;

    private View _rootLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView attaches it to the pager; pages created here receive whatever
        // handler is set at this moment, and setRouteEventStateHandler later pushes any new one to
        // them.
        _pagerAdapter = createPagerAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        _rootLayout = inflater.inflate(R.layout.fragment_route_stop_attendance_coordinator, container, false);

        // These children are declared in the layout and looked up by id in the child manager, so
        // the fields stay null if the layout lacks them.
        _routeStopListFragment = (RouteStopListFragment)fragmentManager.findFragmentById(R.id.routeStopListFragment);
        _routeStopSpinnerFragment = (RouteStopSpinnerFragment)fragmentManager.findFragmentById(R.id.routeStopSpinnerFragment);
        _memberAttendanceDisplayFragment = (MemberAttendanceDisplayFragment)fragmentManager.findFragmentById(R.id.memberAttendanceDisplayOverlayFragment);
        // The overlay is hidden right away so it appears only through
        // safeShowMemberAttendanceDisplay; commitAllowingStateLoss lets this run even after state
        // has been saved.
        fragmentManager.beginTransaction().hide(_memberAttendanceDisplayFragment).commitAllowingStateLoss();

        _viewPager = (ViewPager)_rootLayout.findViewById(R.id.attendancePager);
        _attendanceTabLayout = (TabLayout)_rootLayout.findViewById(R.id.attendanceTabLayout);
        // A limit of 3 keeps the three default pages alive while swiping, so their lists and
        // listeners are not torn down.
        _viewPager.setOffscreenPageLimit(3);
        _viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                final AttendanceListFragment fragment = (AttendanceListFragment)_pagerAdapter.getItem(position);
                final AttendanceStates attendanceState = fragment.getAttendanceState();
                if (attendanceState != null) {
                    _selectedAttendanceState = attendanceState;
                    final int colorResourceId;
                    // Maps the page state to its indicator color; a state without a color leaves
                    // colorResourceId at 0, which skips the color change but still invalidates the
                    // tab strip.
                    switch (attendanceState) {
                        case Absent:
                            colorResourceId = R.color.attendance_pager_tab_strip_indicator_absent;
                            break;
                        case On:
                            colorResourceId = R.color.attendance_pager_tab_strip_indicator_on;
                            break;
                        case Off:
                            colorResourceId = R.color.attendance_pager_tab_strip_indicator_off;
                            break;
                        default:
                            colorResourceId = 0;
                            break;
                    }
                    if (colorResourceId != 0) {
                        _attendanceTabLayout.setSelectedTabIndicatorColor(App.getResourceColor(colorResourceId));
                    }

                    _attendanceTabLayout.invalidate();
                }
            }
        });
        // Matches the first page and the Absent indicator color that the posted runnable below
        // applies.
        _selectedAttendanceState = AttendanceStates.Absent;
        _viewPager.setAdapter(_pagerAdapter);

        // Link the tabs to the pager once the layout has been posted.
        _attendanceTabLayout.post(new Runnable() {
            @Override
            public void run() {
                _attendanceTabLayout.setupWithViewPager(_viewPager);
                // setupWithViewPager rebuilds the tabs from the pager, so the indicator color for
                // the initially selected Absent tab is applied after it.
                _attendanceTabLayout.setSelectedTabIndicatorColor(App.getResourceColor(R.color.attendance_pager_tab_strip_indicator_absent));
            }
        });

        return _rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the refresh synchronously so tab titles match the pages' current getTitle values
        // whenever the fragment resumes.
        refreshTabs(false);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Set before the refresh runs or is posted, and cleared in the runnable's finally block, so
     * calls made while a delayed refresh is pending return early instead of queuing another.
     */
    private volatile boolean _isRefreshingTabs;
    private void refreshTabs(boolean delayed) {
        // Prevent reentry
        if (_isRefreshingTabs) return;

        if (_attendanceTabLayout != null) {
            try {
                // Copies each page's getTitle onto the tab at the same index; null tabs are
                // skipped, and the whole pass does nothing while the fragment is not visible.
                final Runnable refreshTabsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isVisible() && _attendanceTabLayout != null) {
                                final int tabCount = _attendanceTabLayout.getTabCount();
                                if (_pagerAdapter != null)
                                {
                                    for (int i = 0; i < tabCount; i++) {
                                        final TabLayout.Tab tab  = _attendanceTabLayout.getTabAt(i);
                                        if (tab != null) {
                                            final CharSequence updatedText = ((AttendanceListFragment)_pagerAdapter.getItem(i)).getTitle();
                                            tab.setText(updatedText);
                                        }
                                    }
                                }

                                _attendanceTabLayout.invalidate();
                            }
                        } finally {
                            _isRefreshingTabs = false;
                        }
                    }
                };

                _isRefreshingTabs = true;
                if (delayed) {
                    // With the 50 ms delay, a burst of list-change notifications collapses into
                    // one refresh, because later calls hit the reentry guard until this runs.
                    _attendanceTabLayout.postDelayed(refreshTabsRunnable, 50);
                }
                else {
                    refreshTabsRunnable.run();
                }
            } catch (Exception ex) {
                // If posting or running throws, the guard is cleared before rethrowing so later
                // refreshes are not blocked forever.
                _isRefreshingTabs = false;
                throw ex;
            }
        }
    }

    public void setRouteEventStateHandler(RouteEventStateHandler routeEventStateHandler) {
        // Taken together, the three tests reduce to the new handler being a different reference
        // (null included); passing the current handler returns early without registering twice.
        if ((_eventStateHandler == null && routeEventStateHandler != null) ||
                (_eventStateHandler != null && routeEventStateHandler == null) ||
                _eventStateHandler != routeEventStateHandler) {
            if (_eventStateHandler != null) {
                // The old handler drops this listener before the new one gains it, so events from
                // a replaced handler no longer reach this fragment.
                _eventStateHandler.unregisterListener(this);
            }
            _eventStateHandler = routeEventStateHandler;
            if (_eventStateHandler != null) {
                _eventStateHandler.registerListener(this, true);
            }
        }
        else {
            return;
        }

        if (_routeStopListFragment != null) {
            _routeStopListFragment.setRouteEventStateHandler(_eventStateHandler);
        }

        if (_routeStopSpinnerFragment != null) {
            _routeStopSpinnerFragment.setRouteEventStateHandler(_eventStateHandler);
        }

        // The pages receive the handler through FragmentUtility.runInForeground, while the stop
        // list and spinner above receive it directly.
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                if (_pagerAdapter != null) {
                    final int count = _pagerAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        final AttendanceListFragment currentAttendanceListFragment = (AttendanceListFragment) _pagerAdapter.getItem(i);
                        if(currentAttendanceListFragment != null)
                        {
                            currentAttendanceListFragment.setRouteEventStateHandler(_eventStateHandler);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the parent fragment manager and adopts every AttendanceListFragment already in it, in
     * that manager's order, so that pages surviving a re-creation are not duplicated. If none
     * exist, it creates Absent, On and Off in that order, which sets tab positions 0, 1 and 2 and
     * matches the Absent default. Each page gets the current handler and this coordinator as
     * attendance listener.
     */
    protected AttendanceFragmentPagerAdapter createPagerAdapter() {
        final FragmentManager fragmentManager = getFragmentManager();
        final AttendanceFragmentPagerAdapter adapter = new AttendanceFragmentPagerAdapter(fragmentManager);

        final List<Fragment> fragments = fragmentManager.getFragments();
        boolean fragmentsAdded = false;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                final AttendanceListFragment currentAttendanceListFragment = Objects.as(fragment, AttendanceListFragment.class);
                if (currentAttendanceListFragment != null) {
                    currentAttendanceListFragment.setRouteEventStateHandler(_eventStateHandler);
                    currentAttendanceListFragment.registerAttendanceListener(this, true);
                    adapter.addFragment(currentAttendanceListFragment);
                    fragmentsAdded = true;
                }
            }
        }

        if (!fragmentsAdded) {
            AttendanceListFragment fragment;
            fragment = AttendanceListFragment.instantiate(_eventStateHandler, AttendanceStates.Absent);
            fragment.registerAttendanceListener(this, true);
            adapter.addFragment(fragment);
            fragment = AttendanceListFragment.instantiate(_eventStateHandler, AttendanceStates.On);
            fragment.registerAttendanceListener(this, true);
            adapter.addFragment(fragment);
            fragment = AttendanceListFragment.instantiate(_eventStateHandler, AttendanceStates.Off);
            fragment.registerAttendanceListener(this, true);
            adapter.addFragment(fragment);
        }

        return adapter;
    }

    @Override
    public void onAttendanceListChanging(AttendanceListFragment listFragment) {

    }

    @Override
    public void onAttendanceListChanged(AttendanceListFragment listFragment) {
        // A delayed refresh lets several changes from one or more pages share a single tab-title
        // update.
        refreshTabs(true);
    }

    @Override
    public void onAttendanceListRecordClicked(AttendanceListFragment listFragment, RouteStopMemberAttendanceRecord record) {

    }

    @Override
    public void onAttendanceListScrollChanged(AttendanceListFragment listFragment, AbsListView view, int scrollState) {

    }

    public AttendanceStates getSelectedAttendanceState() {
        return _selectedAttendanceState;
    }

    /**
     * Forwards the registration to every page held by the adapter at call time; it is a no-op
     * before onCreate has built the adapter.
     */
    public void registerAttendanceListener(AttendanceListFragment.IAttendanceListListener listener, boolean existingListenerHandling) {
        if (_pagerAdapter != null) {
            final int pageCount = _pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                final AttendanceListFragment currentAttendanceListFragment = (AttendanceListFragment)_pagerAdapter.getItem(i);
                if (currentAttendanceListFragment != null) {
                    currentAttendanceListFragment.registerAttendanceListener(listener, existingListenerHandling);
                }
            }
        }
    }

    @Override
    public void onEventChanging(RouteEvent oldEvent, RouteEvent newEvent) {

    }

    @Override
    public void onEventChanged(RouteEvent newEvent) {

    }

    @Override
    public void onUniversityChanging(University oldUniversity, University newUniversity) {

    }

    @Override
    public void onUniversityChanged(University newUniversity) {

    }

    @Override
    public void onStopChanging(RouteStop oldStop, RouteStop newStop) {

    }

    @Override
    public void onStopChanged(RouteStop newStop) {

    }

    /**
     * Loads the member, event member, photo and state into the overlay, fades it in, then posts a
     * fade-out after displayDelayMS, or after 2000 ms when that is zero or less (for example, 0
     * gives 2000 and 1250 stays 1250). The hide is skipped if the fragment is no longer visible
     * when it fires, and any exception is logged rather than thrown.
     */
    public void safeShowMemberAttendanceDisplay(AttendanceStates attendanceState, UniversityMember member, EventMember eventMember, Drawable memberPhoto, int displayDelayMS, InOut inOrOutEvent) {
        try {
            if (_memberAttendanceDisplayFragment != null) {
                _memberAttendanceDisplayFragment.setMember(member);
                _memberAttendanceDisplayFragment.setEventMember(eventMember);
                _memberAttendanceDisplayFragment.setMemberPhoto(memberPhoto);
                _memberAttendanceDisplayFragment.setAttendanceState(attendanceState, inOrOutEvent);

                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .show(_memberAttendanceDisplayFragment).commitAllowingStateLoss();
                _rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible())
                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                    .hide(_memberAttendanceDisplayFragment).commitAllowingStateLoss();
                    }
                }, displayDelayMS > 0 ? displayDelayMS : DEFAULT_MEMBER_ATTENDANCE_DISPLAY_DELAY_DEFAULT);
            }
        } catch (Exception ex) {
            LogUtility.logError(TAG, ex);
        }
    }

    /**
     * Mirror of registerAttendanceListener: removes the listener from every page currently in the
     * adapter.
     */
    public void unregisterAttendanceListener(AttendanceListFragment.IAttendanceListListener listener) {
        if (_pagerAdapter != null) {
            final int pageCount = _pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                final AttendanceListFragment currentAttendanceListFragment = (AttendanceListFragment)_pagerAdapter.getItem(i);
                if (currentAttendanceListFragment != null) {
                    currentAttendanceListFragment.unregisterAttendanceListener(listener);
                }
            }
        }
    }
}
