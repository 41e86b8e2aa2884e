/*
 * Defines the SQLite view that gives, for each university member and event, the member's latest
 * attendance state. getSelectStatement builds the SQL from nested builders. A union of members
 * assigned to route stops and members with in_out entries supplies member, event, route, univnum
 * and stop. That union is joined to university_members for member details, to event_members for
 * the in_route flag, and to three common table expressions holding the newest in_out entry, the
 * newest 'on' entry and the newest 'off' entry per event and member. The text is computed once,
 * while the base constructor runs.
 */
package com.lorvadex.attendance.bus.databases.views;

import android.provider.BaseColumns;

import com.lorvadex.attendance.bus.models.attendance.AttendanceCodes;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.JoinOperators;
import com.lorvadex.device.database.builders.QueryDataSourceBuilder;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.database.builders.SortOrders;

//region Public Classes

public
class MemberAttendance extends DatabaseViewBase {

    //region Public Constants
    public static final int VERSION = 3;
    //endregion

    //region Constructor
    public
    MemberAttendance() {
        // VIEW_NAME and VERSION are static, so they are already set when passed here.
        // getSelectStatement runs during this call, and everything it uses is local or static.
        super(VIEW_NAME, VERSION);
    }
    //endregion

    //region Overridden DatabaseViewBase Methods
    @Override
    public
    String getSelectStatement() {
        // This is an inner join inside the route branch. A route event yields rows only for
        // event_members rows whose event_id equals the route event's id and whose univnum matches,
        // so an event with no members contributes nothing.
        final QueryDataSourceBuilder eventMembers           = new QueryDataSourceBuilder("event_members", "em", JoinOperators.Inner);
        // Second inner join of the route branch, matching route, member id, member type and
        // univnum. A member with no stop assignment on the route drops out, and a member assigned
        // to two stops gives two rows with different stop_id.
        final QueryDataSourceBuilder routeStopMembers       = new QueryDataSourceBuilder("route_stop_members", "rsm", JoinOperators.Inner);
        // Inner join in the outer query: any union row whose member id and univnum have no
        // university_members row is dropped, even if it has in_out entries.
        final QueryDataSourceBuilder universityMembers      = new QueryDataSourceBuilder("university_members", "um", JoinOperators.Inner);
        // Reuses the alias em, which does not clash with the em in the route branch because that
        // branch is rendered into its own parenthesised subquery. As a left join, it keeps a
        // member with no matching event_members row, with the em columns null.
        final QueryDataSourceBuilder leftEventMembers       = new QueryDataSourceBuilder("event_members", "em", JoinOperators.LeftOuter);
        // vil, vii and vio name the common table expressions added by addWithExpression further
        // down, so table name and alias are the same. Each is built to keep one in_out row per
        // event and member, and is joined on event and member only.
        final QueryDataSourceBuilder vil                    = new QueryDataSourceBuilder("vil", "vil", JoinOperators.LeftOuter);
        final QueryDataSourceBuilder vii                    = new QueryDataSourceBuilder("vii", "vii", JoinOperators.LeftOuter);
        final QueryDataSourceBuilder vio                    = new QueryDataSourceBuilder("vio", "vio", JoinOperators.LeftOuter);

        // em.event_id is compared with re.id, the route event's own id, not with its route_id.
        eventMembers.getConditionalClauseBuilder().addConditionUsingLiteralValue("em.event_id",         ConditionalOperators.Equal, "re.id")
                                                  .addConditionUsingLiteralValue("em.effective_univnum", ConditionalOperators.Equal, "re.effective_univnum");
        routeStopMembers.getConditionalClauseBuilder().addConditionUsingLiteralValue("rsm.route_id",         ConditionalOperators.Equal, "em.route_id")
                                                      .addConditionUsingLiteralValue("rsm.member_id",        ConditionalOperators.Equal, "em.id")
                                                      .addConditionUsingLiteralValue("rsm.member_type",      ConditionalOperators.Equal, "em.member_type")
                                                      .addConditionUsingLiteralValue("rsm.effective_univnum", ConditionalOperators.Equal, "em.effective_univnum");
        // The right-hand sides read am, the union added as the first data source of the outer
        // query.
        universityMembers.getConditionalClauseBuilder().addConditionUsingLiteralValue("um.id",                 ConditionalOperators.Equal, "am.member_id")
                                                       .addConditionUsingLiteralValue("um.effective_univnum",  ConditionalOperators.Equal, "am.effective_univnum");
        // The event_id condition picks the event_members row of the same event as the am row.
        // Without it, a member would match its rows for every event and multiply the output.
        leftEventMembers.getConditionalClauseBuilder().addConditionUsingLiteralValue("em.id",                 ConditionalOperators.Equal, "um.id")
                                                      .addConditionUsingLiteralValue("em.member_type",        ConditionalOperators.Equal, "um.member_type")
                                                      .addConditionUsingLiteralValue("em.effective_univnum",  ConditionalOperators.Equal, "um.effective_univnum")
                                                      .addConditionUsingLiteralValue("em.event_id",           ConditionalOperators.Equal, "am.event_id");
        // Ties the newest-entry row to the am row's event and member; univnum and route are not
        // part of the match.
        vil.getConditionalClauseBuilder().addConditionUsingLiteralValue("vil.event_id", ConditionalOperators.Equal, "am.event_id")
                                         .addConditionUsingLiteralValue("vil.member_id", ConditionalOperators.Equal, "am.member_id");
        vii.getConditionalClauseBuilder().addConditionUsingLiteralValue("vii.event_id", ConditionalOperators.Equal, "am.event_id")
                                         .addConditionUsingLiteralValue("vii.member_id", ConditionalOperators.Equal, "am.member_id");
        vio.getConditionalClauseBuilder().addConditionUsingLiteralValue("vio.event_id", ConditionalOperators.Equal, "am.event_id")
                                         .addConditionUsingLiteralValue("vio.member_id", ConditionalOperators.Equal, "am.member_id");

        // Members assigned to the stops of each route event, united with every member that has an in_out entry
        final SimpleSQLiteQueryBuilder routeEvents      = new SimpleSQLiteQueryBuilder().addSelectExpression("em", "id", Columns.MEMBER_ID)
                                                                             .addSelectExpression("re", "id", Columns.EVENT_ID)
                                                                             .addSelectExpression("re", "route_id", Columns.ROUTE_ID)
                                                                             .addSelectExpression("re", "effective_univnum", Columns.EFFECTIVE_UNIVNUM)
                                                                             .addSelectExpression("rsm", "stop_id", "stop_id")
                                                                             .addDataSourceExpression("route_events", "re")
                                                                             .addDataSourceExpression(eventMembers)
                                                                             .addDataSourceExpression(routeStopMembers);
        // Second branch of the union: one row per in_out entry, taking route and stop from the
        // entry itself and putting its univnum column in the effective_univnum position. The
        // column order must match the route branch, since union pairs columns by position.
        final SimpleSQLiteQueryBuilder inOut            = new SimpleSQLiteQueryBuilder().addSelectExpression("i", "member_id", Columns.MEMBER_ID)
                                                                             .addSelectExpression("i", "event_id", Columns.EVENT_ID)
                                                                             .addSelectExpression("i", "route_id", Columns.ROUTE_ID)
                                                                             .addSelectExpression("i", "univnum", Columns.EFFECTIVE_UNIVNUM)
                                                                             .addSelectExpression("i", "stop_id", "stop_id")
                                                                             .addDataSourceExpression("in_out", "i");
        // union, not union all, so a member whose in_out entry is at the assigned stop, with the
        // same route and univnum, appears once rather than twice. The joins below address its
        // columns by the fixed names am.member_id, am.event_id, am.effective_univnum and
        // am.stop_id.
        final QueryDataSourceBuilder allEvents          = new QueryDataSourceBuilder("(" + routeEvents.toString() + " union " + inOut.toString() + ")", "am");

        // Correlated scalar subquery placed in the select list. It reads vil and am from the outer
        // row and gives null when no route_stops row has that id.
        final SimpleSQLiteQueryBuilder lastStopDescription      = new SimpleSQLiteQueryBuilder().addSelectExpression("rs", "description", "description")
                                                                                  .addDataSourceExpression("route_stops", "rs");

        // The expression is the one selected as LAST_STOP_ID, so the description matches the
        // reported stop: the newest entry's stop, or the assigned stop when there is no entry.
        lastStopDescription.getWhereClauseBuilder().addConditionUsingLiteralValue("ifnull(vil.stop_id, am.stop_id)",
                                                                                  ConditionalOperators.Equal,
                                                                                  "rs.id");

        final SimpleSQLiteQueryBuilder lastStopInDescription    = new SimpleSQLiteQueryBuilder().addSelectExpression("rs", "description", "description")
                                                                                  .addDataSourceExpression("route_stops", "rs");

        // When the member has no 'on' entry, vii.stop_id is null, the comparison is never true and
        // the description is null.
        lastStopInDescription.getWhereClauseBuilder().addConditionUsingLiteralValue("vii.stop_id",
                                                                                  ConditionalOperators.Equal,
                                                                                  "rs.id");

        final SimpleSQLiteQueryBuilder lastStopOutDescription   = new SimpleSQLiteQueryBuilder().addSelectExpression("rs", "description", "description")
                                                                                  .addDataSourceExpression("route_stops", "rs");

        // Same as the 'on' description, for the newest 'off' entry.
        lastStopOutDescription.getWhereClauseBuilder().addConditionUsingLiteralValue("vio.stop_id",
                                                                                  ConditionalOperators.Equal,
                                                                                  "rs.id");

        // Latest in_out entry of the member for the event
        final SimpleSQLiteQueryBuilder lastInOutIdQuery            = new SimpleSQLiteQueryBuilder().addSelectExpression("i2", BaseColumns._ID, BaseColumns._ID)
                                                                                      .addDataSourceExpression("in_out", "i2")
                                                                                      .addSortExpression("i2.entry_time_millis", SortOrders.Descending);

        // Correlated to i1, the in_out row being tested in vilSubQuery, so the list holds the ids
        // of that row's event and member, newest first.
        lastInOutIdQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i2.event_id",  ConditionalOperators.Equal, "i1.event_id")
                                                .addConditionUsingLiteralValue("i2.member_id", ConditionalOperators.Equal, "i1.member_id");

        // Wraps the sorted list and keeps its first id, the newest one, which vilSubQuery compares
        // with i1._id.
        final SimpleSQLiteQueryBuilder lastIdQuery                 = new SimpleSQLiteQueryBuilder().addSelectExpression(BaseColumns._ID)
                                                                                      .addDataSourceExpression("(" + lastInOutIdQuery.toString() + ")")
                                                                                      .setLimit(1);

        final SimpleSQLiteQueryBuilder vilSubQuery                 = new SimpleSQLiteQueryBuilder().addSelectExpression("i1.*")
                                                                                      .addDataSourceExpression("in_out", "i1");
        // An in_out row passes only when it is the newest of its event and member. Example:
        // entries _id 10 at 1000 ms and _id 11 at 2000 ms for the same pair give the list 11, 10.
        // The first id is 11, so row 11 passes, row 10 does not, and vil holds only row 11.
        vilSubQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i1." + BaseColumns._ID,
                                                                          ConditionalOperators.Equal,
                                                                          "(" + lastIdQuery.toString() + ")");

        // Latest "on" entry of the member for the event
        final SimpleSQLiteQueryBuilder lastInIdQueryQuery          = new SimpleSQLiteQueryBuilder().addSelectExpression("i2", BaseColumns._ID, BaseColumns._ID)
                                                                                      .addDataSourceExpression("in_out", "i2")
                                                                                      .addSortExpression("i2.entry_time_millis", SortOrders.Descending);

        // Adds the 'on' code filter, so the newest-first list holds only 'on' entries, and only
        // such a row can equal the chosen id.
        lastInIdQueryQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i2.event_id",  ConditionalOperators.Equal, "i1.event_id")
                                                  .addConditionUsingLiteralValue("i2.member_id", ConditionalOperators.Equal, "i1.member_id")
                                                  .addCondition("i2.in_out_code", ConditionalOperators.Equal, AttendanceStates.On.getInOutCode());

        final SimpleSQLiteQueryBuilder lastInIdQuery               = new SimpleSQLiteQueryBuilder().addSelectExpression(BaseColumns._ID)
                                                                                      .addDataSourceExpression("(" + lastInIdQueryQuery.toString() + ")")
                                                                                      .setLimit(1);

        final SimpleSQLiteQueryBuilder viiSubQuery                 = new SimpleSQLiteQueryBuilder().addSelectExpression("i1.*")
                                                                                      .addDataSourceExpression("in_out", "i1");
        // Example: entries _id 10 'on' at 1000 ms and _id 11 'off' at 2000 ms. vii keeps row 10
        // while vil keeps row 11, so the LAST_IN columns can describe an older entry than the LAST
        // columns.
        viiSubQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i1." + BaseColumns._ID,
                                                                          ConditionalOperators.Equal,
                                                                          "(" + lastInIdQuery.toString() + ")");

        // Latest "off" entry of the member for the event
        final SimpleSQLiteQueryBuilder lastOutIdQueryQuery         = new SimpleSQLiteQueryBuilder().addSelectExpression("i2", BaseColumns._ID, BaseColumns._ID)
                                                                                      .addDataSourceExpression("in_out", "i2")
                                                                                      .addSortExpression("i2.entry_time_millis", SortOrders.Descending);

        lastOutIdQueryQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i2.event_id",  ConditionalOperators.Equal, "i1.event_id")
                                                   .addConditionUsingLiteralValue("i2.member_id", ConditionalOperators.Equal, "i1.member_id")
                                                   .addCondition("i2.in_out_code", ConditionalOperators.Equal, AttendanceStates.Off.getInOutCode());

        final SimpleSQLiteQueryBuilder lastOutIdQuery              = new SimpleSQLiteQueryBuilder().addSelectExpression(BaseColumns._ID)
                                                                                      .addDataSourceExpression("(" + lastOutIdQueryQuery.toString() + ")")
                                                                                      .setLimit(1);

        final SimpleSQLiteQueryBuilder vioSubQuery                 = new SimpleSQLiteQueryBuilder().addSelectExpression("i1.*")
                                                                                      .addDataSourceExpression("in_out", "i1");
        // Mirror of the 'on' chain using the 'off' code; in the example above, vio keeps row 11,
        // the same row as vil.
        vioSubQuery.getWhereClauseBuilder().addConditionUsingLiteralValue("i1." + BaseColumns._ID,
                                                                          ConditionalOperators.Equal,
                                                                          "(" + lastOutIdQuery.toString() + ")");

        // Every row's _id is the constant -1, so _id carries no row identity.
        final SimpleSQLiteQueryBuilder       selectStatement    = new SimpleSQLiteQueryBuilder();

        // Distinct collapses rows that differ only in the am row they came from. Example: a member
        // assigned to stop 5 whose newest entry is at stop 7 gives am rows for stops 5 and 7. Both
        // join the same vil row and get LAST_STOP_ID 7, so with the same route and univnum one row
        // remains. A member with no entries who is assigned to two stops keeps two rows, with
        // LAST_STOP_ID 5 and 7.
        selectStatement.setDistinct(true)
                       .addWithExpression(vilSubQuery.toString(), "vil")
                       .addWithExpression(viiSubQuery.toString(), "vii")
                       .addWithExpression(vioSubQuery.toString(), "vio")
                       .addSelectExpression("-1", BaseColumns._ID)
                       .addSelectExpression("um", "id", Columns.MEMBER_ID)
                       .addSelectExpression("um", "first_name", Columns.FIRST_NAME)
                       .addSelectExpression("um", "last_name", Columns.LAST_NAME)
                       .addSelectExpression("um", "personal_id", Columns.PERSONAL_ID)
                       .addSelectExpression("um", "member_type", Columns.MEMBER_TYPE)
                       .addSelectExpression("um", "member_type_code", Columns.MEMBER_TYPE_CODE)
                       .addSelectExpression("um", "active_photo_id", Columns.ACTIVE_PHOTO_ID)
                       .addSelectExpression("um", "status", Columns.MEMBER_STATUS)
                       .addSelectExpression("um", "suspended", Columns.SUSPENDED)
                       .addSelectExpression("um", "effective_univnum", Columns.EFFECTIVE_UNIVNUM)
                       .addSelectExpression("am", Columns.EVENT_ID, Columns.EVENT_ID)
                       .addSelectExpression("am", Columns.ROUTE_ID, Columns.ROUTE_ID)
                       .addSelectExpression("(case when vil.in_route is null then (case when em.event_id is null then 0 else em.in_route end) else vil.in_route end)",
                                            Columns.IN_ROUTE)
                       .addSelectExpression("vil", BaseColumns._ID, Columns.LAST_ID)
                       .addSelectExpression("vil", "id", Columns.LAST_IN_OUT_ID)
                       .addSelectExpression("vil", "in_out_code", Columns.LAST_IN_OUT_CODE)
                       .addSelectExpression("vil", "entry_time", Columns.LAST_ENTRY_TIME)
                       .addSelectExpression("vil", "entry_time_millis", Columns.LAST_ENTRY_TIME_MILLIS)
                       .addSelectExpression("ifnull(vil.stop_id, am.stop_id)", Columns.LAST_STOP_ID)
                       .addSelectExpression(lastStopDescription.toString(), Columns.LAST_STOP_DESCRIPTION)
                       .addSelectExpression("ifnull(vil.is_valid_stop, 1)", Columns.LAST_STOP_IS_VALID)
                       .addSelectExpression("ifnull(vil.attendance_code, '" + AttendanceCodes.Absent.getCode() + "')",
                                            Columns.LAST_ATTENDANCE_CODE)
                       .addSelectExpression("vil", "entry_type", Columns.LAST_ENTRY_TYPE)
                       .addSelectExpression("vil", "ignore", Columns.LAST_IGNORED)
                       .addSelectExpression("vil", "server_id", Columns.LAST_SERVER_ID)
                       .addSelectExpression("vil", "time_uploaded_millis", Columns.LAST_TIME_UPLOADED_MILLIS)
                       .addSelectExpression("vil", "time_ignored_millis", Columns.LAST_TIME_IGNORED_MILLIS)
                       .addSelectExpression("vii", BaseColumns._ID, Columns.LAST_IN_ID)
                       .addSelectExpression("vii", "id", Columns.LAST_IN_IN_OUT_ID)
                       .addSelectExpression("vii", "in_out_code", Columns.LAST_IN_IN_OUT_CODE)
                       .addSelectExpression("vii", "entry_time", Columns.LAST_IN_ENTRY_TIME)
                       .addSelectExpression("vii", "entry_time_millis", Columns.LAST_IN_ENTRY_TIME_MILLIS)
                       .addSelectExpression("vii", "stop_id", Columns.LAST_IN_STOP_ID)
                       .addSelectExpression(lastStopInDescription.toString(), Columns.LAST_IN_STOP_DESCRIPTION)
                       .addSelectExpression("vii", "is_valid_stop", Columns.LAST_IN_STOP_IS_VALID)
                       .addSelectExpression("vii", "attendance_code", Columns.LAST_IN_ATTENDANCE_CODE)
                       .addSelectExpression("vii", "entry_type", Columns.LAST_IN_ENTRY_TYPE)
                       .addSelectExpression("vii", "ignore", Columns.LAST_IN_IGNORED)
                       .addSelectExpression("vii", "server_id", Columns.LAST_IN_SERVER_ID)
                       .addSelectExpression("vii", "time_uploaded_millis", Columns.LAST_IN_TIME_UPLOADED_MILLIS)
                       .addSelectExpression("vii", "time_ignored_millis", Columns.LAST_IN_TIME_IGNORED_MILLIS)
                       .addSelectExpression("vio", BaseColumns._ID, Columns.LAST_OUT_ID)
                       .addSelectExpression("vio", "id", Columns.LAST_OUT_IN_OUT_ID)
                       .addSelectExpression("vio", "in_out_code", Columns.LAST_OUT_IN_OUT_CODE)
                       .addSelectExpression("vio", "entry_time", Columns.LAST_OUT_ENTRY_TIME)
                       .addSelectExpression("vio", "entry_time_millis", Columns.LAST_OUT_ENTRY_TIME_MILLIS)
                       .addSelectExpression("vio", "stop_id", Columns.LAST_OUT_STOP_ID)
                       .addSelectExpression(lastStopOutDescription.toString(), Columns.LAST_OUT_STOP_DESCRIPTION)
                       .addSelectExpression("vio", "is_valid_stop", Columns.LAST_OUT_STOP_IS_VALID)
                       .addSelectExpression("vio", "attendance_code", Columns.LAST_OUT_ATTENDANCE_CODE)
                       .addSelectExpression("vio", "entry_type", Columns.LAST_OUT_ENTRY_TYPE)
                       .addSelectExpression("vio", "ignore", Columns.LAST_OUT_IGNORED)
                       .addSelectExpression("vio", "server_id", Columns.LAST_OUT_SERVER_ID)
                       .addSelectExpression("vio", "time_uploaded_millis", Columns.LAST_OUT_TIME_UPLOADED_MILLIS)
                       .addSelectExpression("vio", "time_ignored_millis", Columns.LAST_OUT_TIME_IGNORED_MILLIS)
                       .addDataSourceExpression(allEvents)
                       .addDataSourceExpression(universityMembers)
                       .addDataSourceExpression(leftEventMembers)
                       .addDataSourceExpression(vil)
                       .addDataSourceExpression(vii)
                       .addDataSourceExpression(vio);
        // The base constructor stores this text as SelectStatement for createView; the builders
        // are not kept.
        return selectStatement.toString();
    }
    //endregion

    //region Constants
    public static final String VIEW_NAME = "member_attendance";
    //endregion

    //region Fields
    public interface Columns extends IDatabaseView.Columns {
        /**
         * MEMBER_ID, EVENT_ID and EFFECTIVE_UNIVNUM name the union's columns as well as the
         * view's. The joins write am.member_id, am.event_id and am.effective_univnum as fixed
         * text, so changing these values breaks the joins.
         */
        String MEMBER_ID                = "member_id";
        String EVENT_ID                 = "event_id";
        String ROUTE_ID                 = "route_id";
        /**
         * The newest entry's _id, while LAST_IN_OUT_ID is that entry's id column; both are null
         * when the member has no entry for the event.
         */
        String LAST_ID                  = "last_id";
        /**
         * Taken from the newest in_out entry when there is one, else from the matching
         * event_members row, else 0. Example: no entries and an event_members row with in_route 1
         * gives 1; no entries and no such row gives 0.
         */
        String IN_ROUTE                 = "in_route";
        String LAST_IN_OUT_ID           = "last_in_out_id";
        String LAST_IN_OUT_CODE         = "last_in_out_code";
        String LAST_ENTRY_TIME          = "last_entry_time";
        String LAST_ENTRY_TIME_MILLIS   = "last_entry_time_millis";
        String LAST_STOP_ID             = "last_stop_id";
        String LAST_STOP_DESCRIPTION    = "last_stop_description";
        /**
         * Defaults to 1 when there is no entry, so a member without entries counts as at a valid
         * stop.
         */
        String LAST_STOP_IS_VALID       = "last_stop_is_valid";
        /**
         * Falls back to the Absent attendance code when the member has no in_out entry for the
         * event.
         */
        String LAST_ATTENDANCE_CODE     = "last_attendance_code";
        String LAST_ENTRY_TYPE          = "last_entry_type";
        String LAST_IGNORED             = "last_ignored";
        String LAST_SERVER_ID           = "last_server_id";
        String LAST_TIME_UPLOADED_MILLIS= "last_time_uploaded_millis";
        String LAST_TIME_IGNORED_MILLIS = "last_time_ignored_millis";
        /**
         * LAST_IN columns come from vii and LAST_OUT columns from vio. All of them are null when
         * no entry with that code exists, including the stop validity and attendance code, which
         * unlike the LAST columns get no default.
         */
        String LAST_IN_ID               = "last_in_id";
        String LAST_IN_IN_OUT_ID        = "last_in_in_out_id";
        String LAST_IN_IN_OUT_CODE      = "last_in_in_out_code";
        String LAST_IN_ENTRY_TIME       = "last_in_entry_time";
        String LAST_IN_ENTRY_TIME_MILLIS= "last_in_entry_time_millis";
        String LAST_IN_STOP_ID          = "last_in_stop_id";
        String LAST_IN_STOP_DESCRIPTION = "last_in_stop_description";
        String LAST_IN_STOP_IS_VALID    = "last_in_stop_is_valid";
        String LAST_IN_ATTENDANCE_CODE  = "last_in_attendance_code";
        String LAST_IN_ENTRY_TYPE       = "last_in_entry_type";
        String LAST_IN_IGNORED          = "last_in_ignored";
        String LAST_IN_SERVER_ID        = "last_in_server_id";
        String LAST_IN_TIME_UPLOADED_MILLIS= "last_in_time_uploaded_millis";
        String LAST_IN_TIME_IGNORED_MILLIS = "last_in_time_ignored_millis";
        String LAST_OUT_ID              = "last_out_id";
        String LAST_OUT_IN_OUT_ID       = "last_out_in_out_id";
        String LAST_OUT_IN_OUT_CODE     = "last_out_in_out_code";
        String LAST_OUT_ENTRY_TIME      = "last_out_entry_time";
        String LAST_OUT_ENTRY_TIME_MILLIS = "last_out_entry_time_millis";
        String LAST_OUT_STOP_ID         = "last_out_stop_id";
        String LAST_OUT_STOP_DESCRIPTION= "last_out_stop_description";
        String LAST_OUT_STOP_IS_VALID   = "last_out_stop_is_valid";
        String LAST_OUT_ATTENDANCE_CODE = "last_out_attendance_code";
        String LAST_OUT_ENTRY_TYPE      = "last_out_entry_type";
        String LAST_OUT_IGNORED         = "last_out_ignored";
        String LAST_OUT_SERVER_ID       = "last_out_server_id";
        String LAST_OUT_TIME_UPLOADED_MILLIS= "last_out_time_uploaded_millis";
        String LAST_OUT_TIME_IGNORED_MILLIS = "last_out_time_ignored_millis";
        String FIRST_NAME               = "first_name";
        String LAST_NAME                = "last_name";
        String PERSONAL_ID              = "personal_id";
        String MEMBER_TYPE              = "member_type";
        String MEMBER_TYPE_CODE         = "member_type_code";
        String ACTIVE_PHOTO_ID          = "active_photo_id";
        /**
         * Renames the university_members status column; the other member details keep their table
         * column names.
         */
        String MEMBER_STATUS            = "member_status";
        String SUSPENDED                = "suspended";
        String EFFECTIVE_UNIVNUM        = "effective_univnum";
    }
    //endregion
}
//endregion
