/*
 * Loads the stops of the current route event for today from the content provider and keeps the
 * stop cursor positioned on the stop held by a shared RouteEventStateHandler. The handler is the
 * shared state. A change to its event or university reloads the stops, and a change of stop moves
 * the cursor. Each finished load either moves the cursor to the handler's stop or hands the first
 * row to the handler as the new stop. Subclasses react through setRouteStop and
 * onRouteStopCursorChanged, and step through rows with advanceToNextStop and
 * advanceToPreviousStop.
 */
package com.lorvadex.attendance.bus.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.attendance.bus.models.universities.University;
import com.lorvadex.attendance.bus.state_handlers.RouteEventStateHandler;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.device.fragments.FragmentUtility;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;

import java.lang.ref.WeakReference;

public abstract class RouteStopLoaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        RouteEventStateHandler.IRouteEventStateListener {

    /**
     * This is the only loader id handled; onCreateLoader returns null for any other id and
     * onLoadFinished ignores it.
     */
    protected static final int LOADER_ID_ROUTE_STOPS = 0;

    /**
     * It stays null until setRouteEventStateHandler is called, and the helpers in this class
     * return null or do nothing while it is null.
     */
    protected RouteEventStateHandler _eventStateHandler;

    /**
     * The position of the "id" column is read from the first cursor searched and reused for later
     * cursors, so those cursors must share the same projection.
     */
    private CursorIndices _cursorIndices;
    /**
     * The cursor is held weakly because the loader owns it; getRouteStopsCursor therefore returns
     * null before the first load and after a reset.
     */
    private WeakReference<Cursor> _stopsCursorReference;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes precedence over the arguments; initialize also runs from onCreate, so
        // restoring state must tolerate running twice.
        initialize((null == savedInstanceState) ? getArguments() : savedInstanceState);
        // Registration is skipped when no handler has been set yet.
        attachEventStateHandler();

        // The first load happens here and reads whatever event the handler holds at this point.
        getLoaderManager().initLoader(LOADER_ID_ROUTE_STOPS, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize((null == savedInstanceState) ? getArguments() : savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeEventStateHandler();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_ROUTE_STOPS:
                CursorArguments arguments = getRouteStopsCursorArguments();

                return new CursorLoader(
                        getContext(),
                        arguments.getTableUri(),
                        arguments.getProjection(),
                        arguments.getWhereClause(),
                        arguments.getWhereClauseArguments(),
                        arguments.getOrderBy());
            default:
                break;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            // Every fresh cursor starts on its first row, which onRouteStopCursorChanged relies on
            // when no stop is selected yet.
            cursor.moveToFirst();
        }

        final int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_ID_ROUTE_STOPS:
                _stopsCursorReference = new WeakReference<>(cursor);

                onRouteStopCursorChanged(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close the old cursor, so the reference is dropped instead of
        // being left on a closed cursor.
        _stopsCursorReference = null;
    }

    @Override
    public void onEventChanging(RouteEvent oldValue, RouteEvent newValue) {
    }

    @Override
    public void onEventChanged(RouteEvent event) {
        // A new event brings a different route id into the query, so the stops are reloaded.
        restartLoader();
    }

    @Override
    public void onStopChanging(RouteStop oldValue, RouteStop newValue) {
    }

    @Override
    public void onStopChanged(RouteStop stop) {
        // Only the cursor is moved (update false), so this callback does not write the stop back
        // into the handler.
        advanceCursorToSelectedStop(getRouteStopsCursor(), stop, false);
    }

    @Override
    public void onUniversityChanging(University oldValue, University newValue) {
    }

    @Override
    public void onUniversityChanged(University university) {
        // The stop query has no university condition, but it is still rebuilt and reloaded when
        // the university changes.
        restartLoader();
    }

    protected RouteStop getRouteStop() {
        return (null != _eventStateHandler)
                ? _eventStateHandler.getStop()
                : null;
    }

    protected void attachEventStateHandler() {
        if (null != _eventStateHandler) {
            _eventStateHandler.registerListener(this, true);
        }
    }

    /**
     * The query selects stops of the handler's current event on the current day, sorted by
     * stop_index, then time_in_minutes, then display_time. Two stops with the same stop_index are
     * therefore ordered by their minutes. Without a handler or event, the route condition is still
     * added, bound to an empty string.
     */
    protected CursorArguments getRouteStopsCursorArguments() {
        final String routeId;

        if ((null != _eventStateHandler) && (null != _eventStateHandler.getEvent())) {
            RouteEvent routeEvent = _eventStateHandler.getEvent();

            routeId = routeEvent.RouteId;
        }
        else {
            routeId = "";
        }

        SimpleSQLiteQueryBuilder queryBuilder = new SimpleSQLiteQueryBuilder()
                .addSortExpression("stop_index", SortOrders.Ascending)
                .addSortExpression("time_in_minutes", SortOrders.Ascending)
                .addSortExpression("display_time", SortOrders.Ascending);

        queryBuilder
                .getWhereClauseBuilder()
                .addConditionUsingBindValue("route_id", ConditionalOperators.Equal, Strings.valueOrEmpty(routeId))
                .addConditionUsingBindValue("day", ConditionalOperators.Equal, Dates.getCurrentLetterDayOfWeek());

        return new CursorArguments.Builder()
                .setTableUri(ApplicationContentProvider.ContentUris.RouteStops.getContentUri())
                .setWhereClause(queryBuilder.getWhereExpressionsAsString())
                .setWhereClauseArguments(queryBuilder.getBindValuesAsArray())
                .setOrderBy(queryBuilder.getSortExpressionsAsString())
                .build();
    }

    protected RouteEvent getRouteEvent() {
        return (null != _eventStateHandler)
                ? _eventStateHandler.getEvent()
                : null;
    }

    protected RouteEventStateHandler getRouteEventStateHandler() {
        return _eventStateHandler;
    }

    protected Cursor getRouteStopsCursor() {
        return (null != _stopsCursorReference)
                ? _stopsCursorReference.get()
                : null;
    }

    protected void initialize(@Nullable Bundle inState) {
        restoreInstanceState(inState);
    }

    protected void notifyRouteStopsChanged() {}

    protected void onRouteStopCursorChanged(@Nullable Cursor cursor) {
        // A null, closed or empty cursor clears the selected stop instead.
        if ((null != cursor) && (!cursor.isClosed()) && (cursor.getCount() > 0)) {
            RouteStop selectedStop = getRouteStop();

            // If the selected route stop has not been set, initialize it with the
            // first available route stop.
            if (null != selectedStop) {
                // If the existing selection is not among the new rows, the search leaves the
                // cursor past the last row.
                advanceCursorToSelectedStop(cursor, selectedStop, true);
            }
            else {
                selectedStop = new RouteStop();
                // The cursor is on row 0 here because onLoadFinished moved it there.
                selectedStop.populateFromCursor(cursor);
            }

            // Update the route stop (without forcing an update to the cursor).
            setRouteStop(selectedStop, false);
        }
        else {
            setRouteStop(null, false);
        }
    }

    protected void removeEventStateHandler() {
        if (null != _eventStateHandler) {
            _eventStateHandler.unregisterListener(this);
        }
    }

    protected void restartLoader() {
        FragmentUtility.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                LoaderManager loaderManager = getLoaderManager();
                Loader<Cursor> routeStopsLoader = loaderManager.getLoader(LOADER_ID_ROUTE_STOPS);

                // A restart requested before initLoader has created the loader is skipped; the
                // first load in onActivityCreated picks up the current handler state anyway.
                if (null != routeStopsLoader) {
                    loaderManager.restartLoader(LOADER_ID_ROUTE_STOPS, null, RouteStopLoaderFragment.this);
                }
            }
        });
    }

    /**
     * The stop is written into the shared handler, and nothing is stored while no handler is set;
     * subclasses override this to refresh their views.
     */
    protected void setRouteStop(RouteStop stop, boolean force) {
        if (null != _eventStateHandler) {
            _eventStateHandler.setStop(stop);
        }
    }

    /**
     * This is a linear search from the first row for the row whose "id" equals stop.Id. On a match
     * the cursor stays on that row; otherwise moveToNext finally fails and the cursor ends after
     * the last row. A blank id, null or closed cursor, or empty cursor leaves the position
     * untouched. With update true, the stop is stored in the handler before the search.
     */
    protected void advanceCursorToSelectedStop(Cursor cursor, RouteStop stop, boolean update) {
        if (update) setRouteStop(stop, false);

        // If a selected route stop is provided, ensure the cursor is focused on the
        // selected stop.
        if ((null != stop) && Strings.isNotNullOrWhitespace(stop.Id) && (null != cursor) && (!cursor.isClosed())
                && (cursor.moveToFirst())) {
            if (null == _cursorIndices) {
                _cursorIndices = new CursorIndices();
                // getColumnIndex returns -1 when the cursor has no such column.
                _cursorIndices.Id = cursor.getColumnIndex("id");
            }

            do {
                String currentId = cursor.getString(_cursorIndices.Id);

                if (TextUtils.equals(stop.Id, currentId)) {
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    public void advanceToNextStop() {
        Cursor stopCursor = getRouteStopsCursor();

        if (null != stopCursor) {
            // For example, with three rows and the cursor on row 2, moveToNext fails and leaves
            // the cursor past the end. The else branch returns it to row 2, and the selected stop
            // stays unchanged.
            boolean updatedSuccessfully = stopCursor.moveToNext();

            if (updatedSuccessfully) {
                RouteStop stop = new RouteStop();
                stop.populateFromCursor(stopCursor);

                setRouteStop(stop, false);
            }
            else {
                // Move the cursor back to the last known successful stop.
                stopCursor.moveToLast();
            }
        }
    }

    public void advanceToPreviousStop() {
        Cursor stopCursor = getRouteStopsCursor();

        if (null != stopCursor) {
            // This mirrors advanceToNextStop: on row 0, moveToPrevious fails and moveToFirst puts
            // the cursor back on row 0.
            boolean updatedSuccessfully = stopCursor.moveToPrevious();

            if (updatedSuccessfully) {
                RouteStop stop = new RouteStop();
                stop.populateFromCursor(stopCursor);

                setRouteStop(stop, false);
            }
            else {
                // Move the cursor back to the last known successful stop.
                stopCursor.moveToFirst();
            }
        }
    }

    public void setRouteEventStateHandler(RouteEventStateHandler handler) {
        // The last test alone covers the first two, so any change of handler, including to null,
        // is applied. Passing the same handler again leaves it registered.
        if (((null == _eventStateHandler) && (null != handler)) || // eventStateHandler is defined, but not yet set
                ((null != _eventStateHandler) && (null == handler)) || // eventStateHandler is undefined, but was previously defined
                (_eventStateHandler != handler)) { // eventStateHandler has been changed
            // First, remove the existing state handler.
            removeEventStateHandler();

            _eventStateHandler = handler;

            // Next, register with the event handler to receive any updates to the route's events.
            attachEventStateHandler();

            // Restart the loader to ensure the cursor updates reflect the provided event.
            restartLoader();
        }
    }

    private void restoreInstanceState(Bundle inState) {
    }

    /**
     * Column positions for the stop cursor are held here; only the id column is tracked.
     */
    private class CursorIndices {
        public int Id;
    }
}
