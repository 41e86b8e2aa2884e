/*
 * Builds queries over member attendance rows and the route event attendance summary.
 * getMemberAttendance runs its query at once and returns a cursor, while the two CursorArguments
 * methods only package a URI and where clause for a caller to run later. Their filters come from
 * the two public where clause methods, which callers can also use directly.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.members.MemberStatuses;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;
import com.lorvadex.utilities.Strings;

public final class MemberAttendanceRoutines {

    /**
     * Returns active members matching the given member id, type and university number. Each
     * optional filter is skipped when its argument is null or blank; when present it keeps rows
     * with a matching value and also rows where that column is null, so rows not tied to any event
     * or stop still appear. Example: eventId E1 keeps rows with event_id E1 or no event, and drops
     * rows for E2.
     */
    public static CursorWrapper getMemberAttendance( @NonNull final String memberId, @NonNull final String memberType, @NonNull final String effectiveUniversityNumber, @Nullable final String eventId, @Nullable final String lastStopId, final SortOrders sortOrder ) {
        final SimpleSQLiteQueryBuilder memberAttendanceQueryBuilder = new SimpleSQLiteQueryBuilder();
        // These four conditions go on the query builder's own where clause, so the optional groups
        // below are added to them and the sort expressions are read from the same builder.
        final ConditionalClauseBuilder memberAttendanceWhereClauseBuilder = memberAttendanceQueryBuilder
                .getWhereClauseBuilder()
                .addConditionUsingBindValue( "member_id", ConditionalOperators.Equal, memberId )
                .addConditionUsingBindValue( "member_type", ConditionalOperators.Equal, memberType )
                .addConditionUsingBindValue( "member_status", ConditionalOperators.Equal, MemberStatuses.Active.getCode() )
                .addConditionUsingBindValue( "effective_univnum", ConditionalOperators.Equal, effectiveUniversityNumber );

        if( Strings.isNotNullOrWhitespace( eventId ) ) {
            final ConditionalClauseBuilder eventClauseBuilder = new ConditionalClauseBuilder( BooleanOperators.Or );
            eventClauseBuilder.addCondition( "event_id", ConditionalOperators.IsNull )
                    .addConditionUsingBindValue( "event_id", ConditionalOperators.Equal, eventId );

            memberAttendanceWhereClauseBuilder.addConditionsFromBuilder( eventClauseBuilder );
        }

        if( Strings.isNotNullOrWhitespace( lastStopId ) ) {
            final ConditionalClauseBuilder lastStopClauseBuilder = new ConditionalClauseBuilder( BooleanOperators.Or );
            lastStopClauseBuilder.addCondition( "last_stop_id", ConditionalOperators.IsNull )
                    .addConditionUsingBindValue( "last_stop_id", ConditionalOperators.Equal, lastStopId );

            memberAttendanceWhereClauseBuilder.addConditionsFromBuilder( lastStopClauseBuilder );
        }

        // A null sortOrder drops the time ordering entirely, leaving name order only.
        if( sortOrder != null ) {
            memberAttendanceQueryBuilder.addSortExpression( "last_entry_time_millis", sortOrder );
        }

        // Names are always added after the optional time key, so they break ties: two members with
        // the same last entry time are listed by last name, then first name.
        memberAttendanceQueryBuilder.addSortExpression( "last_name", SortOrders.Ascending )
                .addSortExpression( "first_name", SortOrders.Ascending );

        // A null projection returns every column the provider exposes for this URI.
        return CursorWrapper.toCursorWrapperViaCast( App.getContext().getContentResolver()
                .query(
                        ApplicationContentProvider.ContentUris.MemberAttendance.getContentUri(),
                        null,
                        memberAttendanceWhereClauseBuilder.toString(),
                        memberAttendanceWhereClauseBuilder.getBindValuesAsArray(),
                        memberAttendanceQueryBuilder.getSortExpressionsAsString()
                )
        );
    }

    /**
     * Targets the route event attendance summary URI with the summary where clause; no projection
     * is set here, unlike the member attendance version below.
     */
    public static CursorArguments getEventMemberAttendanceSummaryCursorArguments( final String eventId, final String effectiveUniversityNumber ) {
        final ConditionalClauseBuilder whereClause = getEventMemberAttendanceSummaryWhereClause( eventId, effectiveUniversityNumber );

        return new CursorArguments.Builder()
                .setTableUri( ApplicationContentProvider.ContentUris.RouteEventAttendanceSummary.getContentUri() )
                .setWhereClause( whereClause.toString() )
                .setWhereClauseArguments( whereClause.getBindValuesAsArray() )
                .build();
    }

    /**
     * Same event and university filter as the summary version, but against the member attendance
     * rows with an explicit null projection for all columns.
     */
    public static CursorArguments getEventMemberAttendanceCursorArguments(
            final String eventId,
            final String effectiveUniversityNumber
    ) {
        final ConditionalClauseBuilder whereClause = getEventMemberAttendanceWhereClause( eventId, effectiveUniversityNumber );

        return new CursorArguments.Builder()
                .setTableUri( ApplicationContentProvider.ContentUris.MemberAttendance.getContentUri() )
                .setProjection( null )
                .setWhereClause( whereClause.toString() )
                .setWhereClauseArguments( whereClause.getBindValuesAsArray() )
                .build();
    }

    /**
     * Requires an exact match on both event id and university number; unlike getMemberAttendance,
     * rows with no event id are not included.
     */
    public static ConditionalClauseBuilder getEventMemberAttendanceWhereClause( final String eventId, final String effectiveUniversityNumber ) {
        return new ConditionalClauseBuilder( BooleanOperators.And )
                .addConditionUsingBindValue( "event_id", ConditionalOperators.Equal, eventId )
                .addConditionUsingBindValue( "effective_univnum", ConditionalOperators.Equal, effectiveUniversityNumber );
    }

    /**
     * Builds the same conditions as getEventMemberAttendanceWhereClause; a change to one does not
     * affect the other.
     */
    public static ConditionalClauseBuilder getEventMemberAttendanceSummaryWhereClause( final String eventId, final String effectiveUniversityNumber ) {
        return new ConditionalClauseBuilder( BooleanOperators.And )
                .addConditionUsingBindValue( "event_id", ConditionalOperators.Equal, eventId )
                .addConditionUsingBindValue( "effective_univnum", ConditionalOperators.Equal, effectiveUniversityNumber );
    }
}
