/*
 * Shows a dialog listing route stops from the content provider, filtered by route, day, university
 * number and the typed search text, and reports the tapped row as a RouteStop through Callbacks.
 * The filter values come from the arguments written by instantiate. The callbacks live only in a
 * field set by attach, so after the dialog is recreated no selection is reported until attach is
 * called again.
 */
package com.lorvadex.attendance.bus.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.routes.RouteStop;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.utilities.Strings;

public class RouteStopsListDialogFragment extends CursorDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "RouteStopListDialogFragment";

    private static final String ARG_ROUTE_ID = "routeId";
    private static final String ARG_STOP_DAY = "stopId";
    private static final String ARG_UNIVNUM = "univnum";

    public interface Callbacks {
        void onRouteStopSelected(RouteStop stop);
    }

    private String _routeId;
    private String _stopDay;
    private String _univnum;
    private Callbacks _callbacks;

    public RouteStopsListDialogFragment() {
        super(TAG);
    }

    /**
     * This replaces any earlier callbacks, and detach clears them, so later selections are
     * ignored.
     */
    public void attach(Callbacks callbacks) {
        _callbacks = callbacks;
    }

    public void detach() {
        _callbacks = null;
    }

    /**
     * Any filter may be null; onCreate turns null or missing values into "", and blank values drop
     * their condition from the query.
     */
    public static RouteStopsListDialogFragment instantiate(@Nullable String routeId, @Nullable String stopDay,
                                                           @Nullable String univnum, Callbacks callbacks) {
        RouteStopsListDialogFragment fragment = new RouteStopsListDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ROUTE_ID, routeId);
        args.putString(ARG_STOP_DAY, stopDay);
        args.putString(ARG_UNIVNUM, univnum);
        fragment.setArguments(args);

        fragment.attach(callbacks);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (null != args) {
            // Bundle.getString with a default also returns the default when a null value was
            // stored under the key.
            _routeId = args.getString(ARG_ROUTE_ID, "");
            _stopDay = args.getString(ARG_STOP_DAY, "");
            _univnum = args.getString(ARG_UNIVNUM, "");
        }
    }

    @Override
    protected String getDialogTitle() {
        return App.getResourceString(R.string.dialog_title_select_route_stop);
    }

    @Override
    protected CursorArguments getCursorArguments(@Nullable String queryText) {
        // The sort matches the stop loader's query, so the list order matches the order the arrows
        // step through.
        SimpleSQLiteQueryBuilder queryBuilder = new SimpleSQLiteQueryBuilder()
                .addSortExpression("stop_index", SortOrders.Ascending)
                .addSortExpression("time_in_minutes", SortOrders.Ascending)
                .addSortExpression("display_time", SortOrders.Ascending);

        ConditionalClauseBuilder whereClauseBuilder = queryBuilder.getWhereClauseBuilder();

        // Each condition is added only when its value is not blank, so with no values and no
        // search text every stop in the table is listed.
        if (Strings.isNotNullOrWhitespace(_routeId)) {
            whereClauseBuilder.addConditionUsingBindValue("route_id", ConditionalOperators.Equal, Strings.valueOrEmpty(_routeId));
        }

        if (Strings.isNotNullOrWhitespace(_stopDay)) {
            whereClauseBuilder.addConditionUsingBindValue("day", ConditionalOperators.Equal, _stopDay);
        }

        if (Strings.isNotNullOrWhitespace(_univnum)) {
            whereClauseBuilder.addConditionUsingBindValue("effective_univnum", ConditionalOperators.Equal, _univnum);
        }

        if (Strings.isNotNullOrWhitespace(queryText)) {
            // The text is wrapped in % for a substring match: typing "main" binds "%main%", which
            // matches any description containing "main".
            whereClauseBuilder.addConditionUsingBindValue("description", ConditionalOperators.Like, "%" + queryText + "%");
        }

        return new CursorArguments.Builder()
                .setTableUri(ApplicationContentProvider.ContentUris.RouteStops.getContentUri())
                .setWhereClause(queryBuilder.getWhereExpressionsAsString())
                .setWhereClauseArguments(queryBuilder.getBindValuesAsArray())
                .setOrderBy(queryBuilder.getSortExpressionsAsString())
                .build();
    }

    @Override
    protected void onItemSelected(CursorWrapper selectedItem) {
        // When no callbacks are attached, the selection is dropped without building a stop.
        Callbacks callbacks = _callbacks;

        if (null != callbacks) {
            RouteStop selectedRouteStop = new RouteStop();
            selectedRouteStop.populateFromCursor(selectedItem);

            callbacks.onRouteStopSelected(selectedRouteStop);
        }
    }

    @Override
    protected String getListItemColumnName() {
        // This is the same description column that the search text filters on.
        return "description";
    }
}
