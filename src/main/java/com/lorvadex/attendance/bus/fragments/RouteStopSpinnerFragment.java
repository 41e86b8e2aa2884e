/*
 * Shows the handler's selected stop as a title and a time, with left and right arrows that step
 * the loaded stop cursor and a tappable area that opens a searchable list of the route's stops.
 * Every stop change goes through the overridden setRouteStop, which refreshes the view. The
 * refresh hides an arrow when the cursor sits on the first or last row, and fades the text out and
 * back in while swapping it. An existing list dialog is found by tag and given fresh callbacks;
 * otherwise one is created for the current event, day and university.
 */
package com.lorvadex.attendance.bus.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.device.fragments.FragmentUtility;
import com.lorvadex.utilities.Dates;

import org.joda.time.DateTime;

public class RouteStopSpinnerFragment extends RouteStopLoaderFragment {

    public static final String TAG = "RouteStopSpinnerFragment";

    /**
     * These views are set in onCreateView and read later by updateDisplay and the click listeners.
     */
    private View _rootView;
    private View _routeStopDisplayContainer;
    private View _routeStopNavigationLeft;
    private View _routeStopNavigationRight;
    private TextView _routeStopDescriptionTextView;
    private TextView _routeStopTitleTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated against the container without being attached, so the root
        // returned is the layout itself.
        _rootView = inflater.inflate(R.layout.fragment_route_stop_spinner, container, false);
        _routeStopDescriptionTextView = (TextView) _rootView.findViewById(R.id.routeStopDescription);
        _routeStopTitleTextView = (TextView) _rootView.findViewById(R.id.routeStopTitle);
        _routeStopDisplayContainer = _rootView.findViewById(R.id.routeStopInfoLayout);
        _routeStopNavigationLeft = _rootView.findViewById(R.id.routeStopNavigationLeft);
        _routeStopNavigationRight = _rootView.findViewById(R.id.routeStopNavigationRight);

        // A tap on the stop details opens the list dialog for picking any stop directly.
        _routeStopDisplayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeShowRouteStopsListDialog();
            }
        });

        // The base class moves the cursor and calls setRouteStop, whose override here redraws the
        // arrows and the text.
        _routeStopNavigationLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceToPreviousStop();
            }
        });

        _routeStopNavigationRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceToNextStop();
            }
        });

        return _rootView;
    }

    private void safeShowRouteStopsListDialog() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                RouteStopsListDialogFragment.Callbacks dialogCallbacks = new RouteStopsListDialogFragment.Callbacks() {
                    @Override
                    public void onRouteStopSelected(RouteStop selectedStop) {
                        Cursor cursor = getRouteStopsCursor();

                        // With update true, the helper already stores the stop before searching;
                        // the second call comes after the cursor has moved, so the refresh it
                        // triggers sees the cursor on the chosen row.
                        advanceCursorToSelectedStop(cursor, selectedStop, true);
                        setRouteStop(selectedStop, false);
                    }
                };

                FragmentManager fragmentManager = getFragmentManager();
                // A dialog that survived recreation is found by its tag; its callbacks are not in
                // its arguments, so they are attached again in the else branch.
                RouteStopsListDialogFragment fragment = (RouteStopsListDialogFragment) fragmentManager.findFragmentByTag(RouteStopsListDialogFragment.TAG);

                if (null == fragment) {
                    RouteEvent event = _eventStateHandler.getEvent();
                    University university = _eventStateHandler.getUniversity();

                    // No dialog is shown unless both an event and a university are set.
                    if ((null != event) && (null != university)) {
                        fragment = RouteStopsListDialogFragment.instantiate(
                                event.RouteId,
                                Dates.getCurrentLetterDayOfWeek(),
                                university.Univnum,
                                dialogCallbacks);

                        fragment.show(fragmentManager, RouteStopsListDialogFragment.TAG);
                    }
                }
                else {
                    fragment.attach(dialogCallbacks);
                }
            }
        });
    }

    @Override
    public void setRouteStop(RouteStop stop, boolean update) {
        // The super call runs first so that getRouteStop inside updateDisplay returns the new
        // stop.
        super.setRouteStop(stop, update);

        updateDisplay();
    }

    public void updateDisplay() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                RouteStop selectedStop = getRouteStop();

                // With no stop, a placeholder title is shown and the description and both arrows
                // are hidden.
                if (null == selectedStop) {
                    _routeStopTitleTextView.setText(R.string.title_no_stops_available);
                    _routeStopDescriptionTextView.setText("");
                    _routeStopDescriptionTextView.setVisibility(View.GONE);
                    _routeStopNavigationLeft.setVisibility(View.INVISIBLE);
                    _routeStopNavigationRight.setVisibility(View.INVISIBLE);
                }
                else {
                    Cursor stopCursor = getRouteStopsCursor();

                    _routeStopDescriptionTextView.setText("");
                    _routeStopDescriptionTextView.setVisibility(View.VISIBLE);
                    _routeStopNavigationLeft.setVisibility(View.INVISIBLE);
                    // For example, with three rows and the cursor on row 0, the left arrow is
                    // hidden and the right one shown; on row 2 it is the reverse, and a single row
                    // hides both.
                    _routeStopNavigationLeft.setVisibility(
                            ((stopCursor.isFirst() || stopCursor.isBeforeFirst())
                                    ? View.INVISIBLE
                                    : View.VISIBLE));
                    _routeStopNavigationRight.setVisibility(
                            ((stopCursor.isLast() || stopCursor.isAfterLast())
                                    ? View.INVISIBLE
                                    : View.VISIBLE));

                    String displayTime;
                    DateTime parsedTime = selectedStop.ParsedDisplayTime;

                    if (null != parsedTime) {
                        // This Joda pattern gives 12-hour time with an AM/PM marker, so 14:05
                        // becomes "2:05 PM". Without a parsed time, the raw DisplayTime text is
                        // shown.
                        displayTime = parsedTime.toString("h:mm a");
                    }
                    else {
                        displayTime = selectedStop.DisplayTime;
                    }

                    int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    final String displayTimeFinal = displayTime;

                    // Fade out, swap the stop details, then fade back in.
                    _routeStopDisplayContainer.animate()
                            .alpha(0f)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The text is swapped only after the fade-out ends, while the
                                    // container is fully transparent.
                                    _routeStopTitleTextView.setText(selectedStop.Description);
                                    _routeStopDescriptionTextView.setText(displayTimeFinal);

                                    // The listener is cleared because a view's property animator
                                    // keeps its listener between animations; left set, the
                                    // fade-in's end would run this callback again and repeat the
                                    // fade.
                                    _routeStopDisplayContainer.animate()
                                            .alpha(1f)
                                            .setDuration(animationDuration)
                                            .setListener(null)
                                            .start();
                                }
                            }).start();
                }
            }
        });
    }
}
