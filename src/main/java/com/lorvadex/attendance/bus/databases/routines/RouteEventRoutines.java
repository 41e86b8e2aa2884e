/*
 * Static helpers that read and write route event rows through the application content provider and
 * keep the related download records in step. getEventsCursor is the shared query behind the
 * single-event getters. It returns only events whose attendance_date is today in local time,
 * sorted by description, and each single-row getter reads the first row and closes the cursor in a
 * finally block. deleteEventData cascades from an event into its members, route stops and route
 * stop members, then sets the event's download status to Deleted. Readiness checks combine the
 * daily-download checks of those three dependent categories.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.entities.EntityTypes;
import com.lorvadex.attendance.bus.models.routes.RouteEvent;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Arrays;
import java.util.Iterator;

public final class RouteEventRoutines {

    /**
     * Returns the count reported by ProviderWrapper.bulkInsertFromIterator for the route events
     * URI. The optional cancellation token is passed through, and route_events statistics are
     * rebuilt once after the insert returns.
     */
    public static int bulkInsert(Iterator<RouteEvent> iterator, @Nullable ICancellationToken cancellationToken) {
        ProviderWrapper providerWrapper = new ProviderWrapper(App.getContext(),
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri());

        int result = providerWrapper.bulkInsertFromIterator(iterator, cancellationToken);
        DatabaseRoutinesCommon.rebuildTableStatistics("route_events");

        return result;
    }

    /**
     * keepDays goes into the SQL literal rather than a bind value because it is part of the date()
     * modifier. With keepDays 7 on day 10 of a month, the cutoff is day 3, so rows dated day 2 or
     * earlier are deleted and the provider's delete count is returned.
     */
    public static int clean(int keepDays) {
        // Delete 'old' Route Events so we keep the Route Event database small.
        ConditionalClauseBuilder cleanClause =
                new ConditionalClauseBuilder(BooleanOperators.And)
                        .addConditionUsingLiteralValue(
                                "date(attendance_date)",
                                ConditionalOperators.LessThan,
                                "date('now', 'localtime', '-" + keepDays + " day')"
                        );

        return App.getContext().getContentResolver().delete(
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(),
                cleanClause.toString(), cleanClause.getBindValuesAsArray());
    }

    /**
     * Returns the summed delete counts of event members, route stops and route stop members. The
     * event row itself stays, with download_status set to Deleted. The lookup uses
     * getEventsCursor, so an event not dated today is not found, and 0 is returned with nothing
     * changed.
     */
    public static int deleteEventData(String eventId, boolean checkPendingDeletes) {
        CursorWrapper cursor = null;
        int deletedRoutes = 0;

        try {

            cursor = CursorWrapper.toCursorWrapperViaCast(getEventsCursor(eventId, null, null));
            if (cursor.moveToFirst()) {
                String routeId = cursor.getString("route_id");

                deletedRoutes += EventMemberRoutines.deleteForEvent(eventId, checkPendingDeletes);

                // Also purge the stops and stop members of the event's route.
                if (Strings.isNotNullOrWhitespace(routeId)) {
                    // Reached only for a non-blank route_id, so an event without a route still
                    // loses its members above.
                    deletedRoutes += RouteStopRoutines.deleteForRoute(routeId, checkPendingDeletes);
                    deletedRoutes += RouteStopMemberRoutines.deleteForRoute(routeId, checkPendingDeletes);
                }

                // Without checkPendingDeletes the RouteEvents download record is left untouched.
                // The status change below runs either way.
                if (checkPendingDeletes) {
                    DownloadRoutines.markDeleted(DownloadCategories.RouteEvents, null, null,
                            eventId, EntityTypes.RouteEvent.name(), DownloadStatuses.Completed);
                }
                setDownloadStatus(eventId, DownloadStatuses.Deleted);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return deletedRoutes;
    }

    /**
     * Deletes every route event of the univnum regardless of date and returns that count. Stops
     * and members of those events are not deleted here. With checkPendingDeletes, the univnum's
     * RouteEvents download records are marked as well.
     */
    public static int deleteForUniversity(String univnum, boolean checkPendingDeletes) {
        int deleteCount = App.getContext().getContentResolver().delete(
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(),
                "effective_univnum = ?",
                new String[]{univnum});

        DatabaseRoutinesCommon.rebuildTableStatistics("route_events");

        if (checkPendingDeletes) {
            DownloadRoutines.markDeleted(DownloadCategories.RouteEvents, null, univnum,
                    null, null, DownloadStatuses.Completed);
        }

        return deleteCount;
    }

    /**
     * Null when no event with this id is dated today. A null or blank eventId adds no id filter,
     * so the first of today's events by description comes back instead.
     */
    @Nullable
    public static RouteEvent getEvent(String eventId) {
        CursorWrapper cursor = null;
        RouteEvent routeEvent = null;

        try {
            cursor = getEventsCursor(eventId, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                routeEvent = new RouteEvent();
                routeEvent.populateFromCursor(cursor);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return routeEvent;
    }

    /**
     * When several of today's events share the route, the one whose description sorts first is
     * returned. Returns null when none match.
     */
    @Nullable
    public static RouteEvent getEventByRouteId(String routeId) {
        CursorWrapper cursor = null;
        RouteEvent routeEvent = null;

        try {
            cursor = getEventsCursor(null, null, routeId);

            if (cursor != null && cursor.moveToFirst()) {
                routeEvent = new RouteEvent();
                routeEvent.populateFromCursor(cursor);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return routeEvent;
    }

    /**
     * Null when no event with this id is dated today.
     */
    public static String getEventDescription(String eventId) {
        CursorWrapper cursor = null;
        String result = null;

        try {
            cursor = getEventsCursor(eventId, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString("description");
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return result;
    }
    public static String getEventDescriptionByRouteId(String routeId) {
        CursorWrapper cursor = null;
        String result = null;

        try {
            cursor = getEventsCursor(null, null, routeId);

            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString("description");
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return result;
    }

    /**
     * Null when no event today matches both id and effective_univnum. A blank univnum drops that
     * filter.
     */
    public static RouteEvent getEventForUniversity(String eventId, String univnum) {
        CursorWrapper cursor = null;
        RouteEvent routeEvent = null;

        try {
            cursor = getEventsCursor(eventId, univnum, null);

            if (cursor != null && cursor.moveToFirst()) {
                routeEvent = new RouteEvent();
                routeEvent.populateFromCursor(cursor);
            }
        } finally {
            Closeables.safeClose(cursor);
        }

        return routeEvent;
    }

    /**
     * Each non-blank argument adds a bound equality condition, and the date condition is always
     * added, so three nulls yield all events dated today. The description sort decides which row
     * the single-row getters read. The caller must close the returned cursor.
     */
    public static CursorWrapper getEventsCursor(@Nullable String eventId,
                                                @Nullable String univnum,
                                                @Nullable String routeId) {
        SimpleSQLiteQueryBuilder queryBuilder = new SimpleSQLiteQueryBuilder();
        ConditionalClauseBuilder clause = queryBuilder.getWhereClauseBuilder();

        if (Strings.isNotNullOrWhitespace(eventId)) {
            clause.addConditionUsingBindValue("id",
                    ConditionalOperators.Equal,
                    eventId);
        }

        if (Strings.isNotNullOrWhitespace(univnum)) {
            clause.addConditionUsingBindValue("effective_univnum",
                    ConditionalOperators.Equal,
                    univnum);
        }

        if (Strings.isNotNullOrWhitespace(routeId)) {
            clause.addConditionUsingBindValue("route_id",
                    ConditionalOperators.Equal,
                    routeId);
        }

        // date() drops any time part of attendance_date, so a timestamp on today's local date
        // still matches.
        clause.addConditionUsingLiteralValue(
                "date(attendance_date)",
                ConditionalOperators.Equal,
                "date('now', 'localtime')");

        queryBuilder.addSortExpression("description", SortOrders.Ascending);

        Cursor cursor = App.getContext().getContentResolver().query(
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(),
                null,
                clause.toString(),
                clause.getBindValuesAsArray(),
                queryBuilder.getSortExpressionsAsString());

        return CursorWrapper.toCursorWrapperViaCast(cursor);
    }

    // Today's events of a university, for the given user or without a user.
    public static CursorArguments getCursorArgumentsForFavoriteEventsListByUniversity(
            String userId, String effectiveUnivnum, @Nullable String description) {
        // The view's rows for the user when the user has a favorite, else its rows for no user.
        ConditionalClauseBuilder whereClause = new ConditionalClauseBuilder(BooleanOperators.And)
                .addConditionUsingBindValues("user_id is (select user_id from user_favorites where user_id = ?)",
                        Arrays.asList(userId))
                .addConditionUsingBindValue("effective_univnum",
                        ConditionalOperators.Equal,
                        effectiveUnivnum)
                .addConditionUsingLiteralValue(
                        "date(attendance_date)",
                        ConditionalOperators.Equal,
                        "date('now', 'localtime')");

        // Sorts by is_favorite, then by 0 for rows whose download_status is Completed and 1 for
        // others, then by description. Two rows with equal is_favorite therefore list the
        // Completed one first, whatever its name. The status value is written into the text
        // because the sort order carries no bind arguments.
        String orderBy = String.format("%s, (case when %s = '%s' then 0 else 1 end) asc, %s asc",
                "is_favorite",
                "download_status",
                DownloadStatuses.Completed.getValue(),
                "description"
        );

        // Substring match: 'bus' becomes '%bus%' and matches 'Morning Bus Run', as SQLite LIKE
        // ignores ASCII case by default.
        if (Strings.isNotNullOrWhitespace(description)) {
            whereClause.addConditionUsingBindValue(
                    "description",
                    ConditionalOperators.Like,
                    "%" + description + "%");
        }

        // Only query arguments are built here. The date condition is evaluated whenever the caller
        // runs the query on the FavoriteRouteEvents URI.
        return new CursorArguments.Builder()
                .setTableUri(ApplicationContentProvider.ContentUris.FavoriteRouteEvents.getContentUri())
                .setWhereClause(whereClause.toString())
                .setWhereClauseArguments(whereClause.getBindValuesAsArray())
                .setOrderBy(orderBy)
                .build();
    }

    /**
     * A null or blank univnum returns all of today's events.
     */
    public static CursorWrapper getEventsCursorForUniversity(@Nullable String univnum) {
        return getEventsCursor(null, univnum, null);
    }


    /**
     * False when no event with this id is dated today.
     */
    public static boolean isEventDataReady(String eventId) {
        RouteEvent event = RouteEventRoutines.getEvent(eventId);

        if (event == null) return false;

        return isEventDataReady(event);
    }

    /**
     * Ready only when none of three categories needs its daily download: event members by event
     * id, then route stops and route stop members by route id, all under the event's Univnum. The
     * first category that needs a download ends the check.
     */
    public static boolean isEventDataReady(RouteEvent event) {
        if (EventMemberRoutines.needsDailyDownload(event.Univnum, event.Id)) {
            return false;
        }

        if (RouteStopRoutines.needsDailyDownload(event.Univnum, event.RouteId)) {
            return false;
        }

        if (RouteStopMemberRoutines.needsDailyDownload(event.Univnum, event.RouteId)) {
            return false;
        }

        return true;
    }

    public static boolean needsDailyDownload(String univnum) {
        return DownloadRoutines.needsDailyDownload(DownloadCategories.RouteEvents,
                null, univnum, null, null);
    }

    /**
     * Updates by _Id and returns that row's URI when exactly one row changed. With no _Id, or any
     * other update count, _Id is cleared and a new row is inserted. The new id then appears only
     * in the returned URI, since _Id is left null here.
     */
    public static Uri save(RouteEvent routeEvent) {
        if (routeEvent._Id != null) {
            Uri uri = ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(routeEvent._Id.longValue());
            int rowsUpdated = App.getContext().getContentResolver().update(uri,
                    routeEvent.toContentValues(), null, null);

            if (rowsUpdated == 1) {
                return uri;
            }

            // Update did not hit exactly one row; clear _Id and insert a new record.
            routeEvent._Id = null;
        }

        return App.getContext().getContentResolver().insert(
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(),
                routeEvent.toContentValues());
    }

    /**
     * Updates every row with this id and returns true when at least one changed. A null status is
     * stored as Unknown's value.
     */
    public static boolean setDownloadStatus(String eventId, DownloadStatuses downloadStatus) {
        String[] whereClause = {eventId};
        ContentValues values = new ContentValues();
        if (downloadStatus == null) downloadStatus = DownloadStatuses.Unknown;
        values.put("download_status", downloadStatus.getValue());

        int result = App.getContext().getContentResolver().update(
                ApplicationContentProvider.ContentUris.RouteEvents.getContentUri(),
                values, "id = ?",
                whereClause);

        return result > 0;
    }
}
