/*
 * Lists the route stops of a cursor supplied by RouteStopLoaderFragment and switches between a
 * progress bar, an empty-list message and the list itself. When the base class reports a new
 * cursor, updateStopsAdapter creates or swaps the cursor adapter and shows either the list or the
 * empty message; showing the list then re-checks the current stop. A row click selects its stop
 * and notifies the event handler, while a stop change coming from the handler only moves the
 * checked row. Each bound row caches its parsed RouteStop in a view-holder tag, and click handling
 * reads it from there.
 */
package com.lorvadex.attendance.bus.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.ui.UiUtility;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.device.fragments.FragmentUtility;

import org.joda.time.DateTime;

public class RouteStopListFragment extends RouteStopLoaderFragment {
    public static final String TAG = "RouteStopListFragment";

    private TextView _emptyListTextView;
    private ListView _routeStopsListView;
    private ProgressBar _progressBar;

    private RouteStopCursorAdapter _stopsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_route_stop_list, container, false);
        _emptyListTextView = (TextView)view.findViewById(R.id.emptyListText);
        _progressBar = (ProgressBar)view.findViewById(R.id.listProgressBar);
        _routeStopsListView = (ListView)view.findViewById(R.id.routeStopList);
        // The progress bar shows until a cursor arrives through updateStopsAdapter.
        _progressBar.setVisibility(View.VISIBLE);
        _emptyListTextView.setVisibility(View.GONE);
        _routeStopsListView.setVisibility(View.GONE);

        _routeStopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is set by bindView; without it, the stop is built from whichever row the
                // loader cursor currently points at.
                final RouteStopViewHolder viewHolder = (RouteStopViewHolder) view.getTag();
                final RouteStop clickedStop;
                if (viewHolder != null) {
                    clickedStop = viewHolder.RouteStop;
                }
                else {
                    Cursor cursor = getRouteStopsCursor();
                    clickedStop = (cursor != null && !cursor.isClosed()) ? new RouteStop() : null;
                    if (clickedStop != null) clickedStop.populateFromCursor(cursor);
                }

                setSelectedStop(clickedStop, true);
            }
        });

        // On first creation _stopsAdapter is still null and is attached later by
        // updateStopsAdapter; a re-created view gets the existing adapter back.
        _routeStopsListView.setAdapter(_stopsAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            if (_stopsAdapter != null)
            {
                // changeCursor closes the old cursor, so the adapter releases its rows before this
                // fragment is destroyed.
                _stopsAdapter.changeCursor(null);
            }
            _stopsAdapter = null;
        }
        finally {
            super.onDestroy();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        showProgressBar();
        // Only loader id 0 clears the adapter's cursor; any reset still switches the view back to
        // the progress bar.
        switch (loader.getId()) {
            case 0:
                if (_stopsAdapter != null)
                    _stopsAdapter.changeCursor(null);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // After loading, the list scrolls to the loader cursor's current position.
        moveToSelectedStop();
    }

    @Override
    protected void onRouteStopCursorChanged(@Nullable Cursor routeStopCursor) {
        super.onRouteStopCursorChanged(routeStopCursor);
        updateStopsAdapter(routeStopCursor);
    }

    @Override
    public void onStopChanged(RouteStop newStop) {
        super.onStopChanged(newStop);

        // Passes false so that a stop change which came from the handler is not reported back to
        // it.
        setSelectedStop(newStop, false);
    }

    protected void showProgressBar() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                _progressBar.setVisibility(View.VISIBLE);
                _emptyListTextView.setVisibility(View.GONE);
                _routeStopsListView.setVisibility(View.GONE);
            }
        });
    }

    protected void showNoRecords() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                _emptyListTextView.setVisibility(View.VISIBLE);
                _progressBar.setVisibility(View.GONE);
                _routeStopsListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing if the adapter or stop is null; otherwise it moves the adapter cursor to the
     * stop and checks the row at the cursor's resulting position.
     */
    protected void setSelectedStop(final RouteStop selectedStop, final boolean notifyEventHandler) {
        if (_stopsAdapter != null && selectedStop != null) {
            FragmentUtility.runInForeground(this, new Runnable() {
                @Override
                public void run() {
                    if (_stopsAdapter != null) {
                        final Cursor cursor = _stopsAdapter.getCursor();
                        if (cursor != null && !cursor.isClosed()) {
                            advanceCursorToSelectedStop(cursor, selectedStop, notifyEventHandler);
                            _routeStopsListView.setItemChecked(cursor.getPosition(), true);
                        }
                    }
                }
            });
        }
    }

    protected void showRouteStops() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                _routeStopsListView.setVisibility(View.VISIBLE);
                _emptyListTextView.setVisibility(View.GONE);
                _progressBar.setVisibility(View.GONE);

                // Once the list is visible, the handler's current stop is checked again, because
                // the adapter may have just been replaced.
                setSelectedStop(getRouteStop(), false);
            }
        });
    }

    protected void updateStopsAdapter(final Cursor data) {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                // A cursor closed before this runnable runs is ignored, leaving the previous
                // adapter and view state as they were.
                if (data.isClosed()) return;

                if (_stopsAdapter == null) {
                    _stopsAdapter = new RouteStopCursorAdapter(getActivity(), data);
                    _routeStopsListView.setAdapter(_stopsAdapter);
                }
                else {
                    _stopsAdapter.changeCursor(data);
                }

                // For example, a cursor with 0 rows shows the empty message, while one with 5 rows
                // shows the list and re-selects the current stop.
                if (data.getCount() > 0) {
                    showRouteStops();
                } else {
                    showNoRecords();
                }
            }
        });
    }

    private void moveToSelectedStop() {
        FragmentUtility.runInForeground(this, new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = getRouteStopsCursor();
                    if (_routeStopsListView != null && cursor != null && !cursor.isClosed()) {
                        _routeStopsListView.smoothScrollToPosition(cursor.getPosition());
                    }
                } catch (Exception ex) {
                    LogUtility.logError(TAG, ex);
                }
            }
        });
    }

    /**
     * Attached to each row view by bindView; RouteStop and Index record the stop and cursor
     * position from that row's last bind.
     */
    protected static class RouteStopViewHolder {
        public TextView StopTitle;
        public TextView StopDisplayTime;
        public RouteStop RouteStop;
        public int Index;
    }

    protected static class RouteStopCursorAdapter extends ResourceCursorAdapter {
        public RouteStopCursorAdapter(Context context, Cursor stopsCursor) {
            // FLAG_REGISTER_CONTENT_OBSERVER registers a content observer on the cursor so the
            // adapter is notified when its data changes.
            super(context, R.layout.route_stop_list_item, stopsCursor, ResourceCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RouteStopViewHolder viewHolder = (RouteStopViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new RouteStopViewHolder();
                viewHolder.StopDisplayTime = (TextView) (view.findViewById(R.id.stopDisplayTime));
                viewHolder.StopTitle = (TextView) (view.findViewById(R.id.stopTitle));
                view.setTag(viewHolder);
            }

            // A fresh RouteStop is built from the current row on every bind. A parsed display time
            // is formatted as "h:mm a" (14:05 becomes "2:05 PM"); otherwise the raw DisplayTime
            // string is shown.
            RouteStop routeStop = new RouteStop();
            routeStop.populateFromCursor(cursor);
            DateTime stopDisplayTime = routeStop.ParsedDisplayTime;
            String strTime = (stopDisplayTime == null) ? routeStop.DisplayTime :
                    stopDisplayTime.toString("h:mm a");

            viewHolder.Index = cursor.getPosition();
            viewHolder.StopTitle.setText(routeStop.Description);
            viewHolder.StopDisplayTime.setText(strTime);
            viewHolder.RouteStop = routeStop;

            // Every bind fades the row in from transparent, including recycled rows shown again
            // while scrolling.
            view.setAlpha(0);
            view.animate().alpha(1.0f).setDuration(UiUtility.getShortAnimationTime())
                    .setListener(null).start();
        }
    }
}
