/*
 * Builds the filter and query arguments for listing members from the UniversityAndEventMembers
 * content URI. getUniversityAndEventMembersWhereClause turns up to nine optional filters into one
 * AND clause with bound values. getUniversityAndEventMembersCursorArguments wraps that clause with
 * the URI and a projection. Nothing is queried here; callers run the query with the returned
 * arguments.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.databases.CursorArguments;
import com.lorvadex.attendance.bus.models.members.MemberStatuses;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.utilities.Booleans;
import com.lorvadex.utilities.Strings;

public final class UniversityAndEventMemberRoutines {
    public static ConditionalClauseBuilder getUniversityAndEventMembersWhereClause(
            @Nullable String memberId,
            @Nullable String memberType,
            @Nullable String eventId,
            @Nullable String routeId,
            @Nullable String univnum,
            @Nullable Boolean inRoute,
            @Nullable String firstName,
            @Nullable String lastName,
            @Nullable String personalId) {
        // Active status is the one condition always present, so inactive members never appear,
        // whatever the other arguments. Every other filter is added only when
        // Strings.isNotNullOrWhitespace accepts its argument, or, for inRoute, when it is not
        // null.
        ConditionalClauseBuilder clause = new ConditionalClauseBuilder(BooleanOperators.And)
                .addConditionUsingBindValue("member_status",
                        ConditionalOperators.Equal,
                        MemberStatuses.Active.getCode());

        if (Strings.isNotNullOrWhitespace(memberId)) {
            clause.addConditionUsingBindValue("id",
                    ConditionalOperators.Equal,
                    memberId);
        }

        if (Strings.isNotNullOrWhitespace(memberType)) {
            clause.addConditionUsingBindValue("member_type",
                    ConditionalOperators.Equal,
                    memberType);
        }

        if (Strings.isNotNullOrWhitespace(eventId)) {
            clause.addConditionUsingBindValue("event_id",
                    ConditionalOperators.Equal,
                    eventId);
        }

        if (Strings.isNotNullOrWhitespace(routeId)) {
            clause.addConditionUsingBindValue("route_id",
                    ConditionalOperators.Equal,
                    routeId);
        }

        if (Strings.isNotNullOrWhitespace(univnum)) {
            clause.addConditionUsingBindValue("effective_univnum",
                    ConditionalOperators.Equal,
                    univnum);
        }

        // A null inRoute matches either value. True or false is converted with Booleans.toBit and
        // bound as a string.
        if (inRoute != null) {
            clause.addConditionUsingBindValue("in_route",
                    ConditionalOperators.Equal,
                    String.valueOf(Booleans.toBit(inRoute)));
        }

        // Name and personal id filters are prefix matches: firstName 'Ann' binds 'Ann%', which
        // matches 'Anna' but not 'Joann'.
        if (Strings.isNotNullOrWhitespace(firstName)) {
            clause.addConditionUsingBindValue("first_name",
                    ConditionalOperators.Like,
                    firstName + "%");
        }

        if (Strings.isNotNullOrWhitespace(lastName)) {
            clause.addConditionUsingBindValue("last_name",
                    ConditionalOperators.Like,
                    lastName + "%");
        }

        if (Strings.isNotNullOrWhitespace(personalId)) {
            clause.addConditionUsingBindValue("personal_id",
                    ConditionalOperators.Like,
                    personalId + "%");
        }

        return clause;
    }

    /**
     * Takes the same nine filters, in the same order, as the where-clause builder.
     */
    public static CursorArguments getUniversityAndEventMembersCursorArguments(
            @Nullable String memberId,
            @Nullable String memberType,
            @Nullable String eventId,
            @Nullable String routeId,
            @Nullable String univnum,
            @Nullable Boolean inRoute,
            @Nullable String firstName,
            @Nullable String lastName,
            @Nullable String personalId) {

        ConditionalClauseBuilder clause = getUniversityAndEventMembersWhereClause(
                memberId, memberType, eventId, routeId, univnum, inRoute,
                firstName, lastName, personalId);

        // The projection puts rowid under the alias _id ahead of all columns, giving the cursor
        // the _id column that Android's CursorAdapter requires. No sort order is set.
        return new CursorArguments.Builder()
                .setTableUri(ApplicationContentProvider.ContentUris.UniversityAndEventMembers.getContentUri())
                .setProjection(new String[]{"rowid as _id", "*"})
                .setWhereClause(clause.toString())
                .setWhereClauseArguments(clause.getBindValuesAsArray())
                .build();
    }
}
