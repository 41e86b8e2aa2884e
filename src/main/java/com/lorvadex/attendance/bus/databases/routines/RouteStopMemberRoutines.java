/*
 * Static helpers for route stop member rows: bulk loading, deleting by route, and checking which
 * stops a member is assigned to for the current day. getRouteStopsForMember builds the filtered
 * query, and getRouteStopValidationResultForMember walks its rows to fill a
 * MemberRouteStopValidationResult. Deletes can also mark the route's RouteStopMembers download
 * record, and needsDailyDownload asks DownloadRoutines about the same category and route key.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.entities.EntityTypes;
import com.lorvadex.attendance.bus.models.members.MemberRouteStopValidationResult;
import com.lorvadex.attendance.bus.models.members.RouteStopMember;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

public final class RouteStopMemberRoutines {
    /**
     * Returns the count from ProviderWrapper.bulkInsertFromIterator, with the optional
     * cancellation token passed through. route_stop_members statistics are rebuilt after it
     * returns.
     */
    public static int bulkInsert(Iterator<RouteStopMember> routeStopMembers, @Nullable ICancellationToken cancellationToken) {
        ProviderWrapper providerWrapper = new ProviderWrapper(App.getContext(),
                ApplicationContentProvider.ContentUris.RouteStopMembers.getContentUri());

        int result = providerWrapper.bulkInsertFromIterator(routeStopMembers, cancellationToken);
        DatabaseRoutinesCommon.rebuildTableStatistics("route_stop_members");

        return result;
    }

    /**
     * Deletes all stop members of the route, for every day, and returns the count, then rebuilds
     * statistics. With checkPendingDeletes it marks the download record keyed by route id and the
     * Route entity type, the same key that needsDailyDownload reads.
     */
    public static int deleteForRoute(String routeId, boolean checkPendingDeletes) {
        int result = App.getContext().getContentResolver().delete(
                ApplicationContentProvider.ContentUris.RouteStopMembers.getContentUri(),
                "route_id = ?",
                new String[]{routeId});

        DatabaseRoutinesCommon.rebuildTableStatistics("route_stop_members");

        if (checkPendingDeletes) {
            DownloadRoutines.markDeleted(DownloadCategories.RouteStopMembers, null, null,
                    routeId, EntityTypes.Route.name(), DownloadStatuses.Completed);
        }

        return result;
    }

    /**
     * Only rows whose stop_day equals Dates.getCurrentLetterDayOfWeek() at call time are returned,
     * joined with AND to member_id and to each non-blank optional filter. No sort order is given,
     * so rows come back in whatever order the provider returns. The caller must close the cursor.
     */
    public static CursorWrapper getRouteStopsForMember(@NonNull String memberId, @Nullable String memberType,
                                                       @Nullable String routeId, @Nullable String univnum) {
        ConditionalClauseBuilder clause = new ConditionalClauseBuilder(BooleanOperators.And);
        String nowDay = Dates.getCurrentLetterDayOfWeek();

        clause.addConditionUsingBindValue("member_id",
                ConditionalOperators.Equal,
                memberId)
                .addConditionUsingBindValue("stop_day",
                        ConditionalOperators.Equal,
                        nowDay);

        if (Strings.isNotNullOrWhitespace(memberType))
            clause.addConditionUsingBindValue("member_type",
                    ConditionalOperators.Equal, memberType);

        if (Strings.isNotNullOrWhitespace(routeId))
            clause.addConditionUsingBindValue("route_id",
                    ConditionalOperators.Equal, routeId);

        if (Strings.isNotNullOrWhitespace(univnum))
            clause.addConditionUsingBindValue("effective_univnum",
                    ConditionalOperators.Equal, univnum);

        Cursor cursor = App.getContext().getContentResolver().query(
                ApplicationContentProvider.ContentUris.RouteStopMembers.getContentUri(),
                null, clause.toString(), clause.getBindValuesAsArray(), null);

        return CursorWrapper.toCursorWrapperViaCast(cursor);
    }

    /**
     * InRoute is true when the member has any stop today that matches the filters. IsValidStop is
     * true only when one of those stops equals stopId, compared without regard to case. The cursor
     * is closed before returning.
     */
    public static MemberRouteStopValidationResult getRouteStopValidationResultForMember(
            @NonNull String memberId, @NonNull String memberType, @NonNull String routeId,
            @NonNull String stopId, @NonNull String univnum) {
        MemberRouteStopValidationResult result = new MemberRouteStopValidationResult();
        result.MemberId = memberId;
        result.MemberType = memberType;
        result.RouteId = routeId;
        result.StopId = stopId;


        CursorWrapper cursorWrapper = RouteStopMemberRoutines.getRouteStopsForMember(memberId,
                memberType, routeId, univnum);

        // A null, closed or empty cursor leaves both InRoute and IsValidStop false.
        if (cursorWrapper != null && !cursorWrapper.isClosed() && cursorWrapper.moveToFirst()) {
            // The column index is looked up once and reused for every row.
            int colIndex = cursorWrapper.getColumnIndex("stop_id");

            result.InRoute = true;

            // The loop stops at the first matching stop, so later rows are not read.
            do {
                if (Strings.DEFAULT_CASE_INSENSITIVE_COMPARER.equals(stopId,
                        cursorWrapper.safeGetString(colIndex))) {
                    result.IsValidStop = true;
                    break;
                }
            } while (cursorWrapper.moveToNext());

        }

        // Closed outside the row check, so an empty cursor is also released.
        if (cursorWrapper != null)
            cursorWrapper.close();

        return result;
    }

    /**
     * Keyed by univnum, route id and the Route entity type, matching what deleteForRoute marks.
     */
    public static boolean needsDailyDownload(String univnum, String routeId) {
        return DownloadRoutines.needsDailyDownload(DownloadCategories.RouteStopMembers,
                null, univnum, routeId, EntityTypes.Route.name());
    }
}
