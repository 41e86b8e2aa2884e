/*
 * Builds the SQL for a view that gives, for each event and effective_univnum pair, how many active
 * members are absent, on the bus or off the bus. A common table expression named vma holds the
 * distinct active member rows from member_attendance. The outer query reads vma as vma1, and three
 * correlated subqueries read it again as vma2. Each subquery counts the rows that share vma1's
 * event and univnum and have a given last_in_out_code. For example, event 7 with univnum 100 and
 * members whose codes are null, On and On gives one row with counts 1, 2 and 0.
 */
package com.lorvadex.attendance.bus.databases.views;

import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.models.members.MemberStatuses;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;

/**
 * Represents a view that provides totals for a route's attendance.
 */
public class RouteEventAttendanceSummary
    extends DatabaseViewBase
{
    /**
     * Passed with VIEW_NAME to the base constructor; the names in Columns are the aliases of this
     * view's output columns.
     */
    public static final int VERSION = 3;
    public static final String VIEW_NAME = "route_event_attendance_summary";

    /**
     * Initializes a new instance of the {@link RouteEventAttendanceSummary}.
     */
    public RouteEventAttendanceSummary()
    {
        super(VIEW_NAME, VERSION);
    }

    /**
     * Gets the SQL statement that will be used to create the view.
     *
     * @return A {@link String} representing a SQL statement.
     */
    @Override
    public String getSelectStatement()
    {
        // Only rows whose member_status equals the Active code reach vma, so inactive members
        // appear in none of the three counts; DISTINCT drops repeated identical rows.
        SimpleSQLiteQueryBuilder usersQuery = new SimpleSQLiteQueryBuilder()
            .setDistinct(true)
            .addSelectExpression(Columns.EVENT_ID)
            .addSelectExpression(Columns.EFFECTIVE_UNIVNUM)
            .addSelectExpression("member_id")
            .addSelectExpression("last_in_out_code")
            .addDataSourceExpression("member_attendance");
        usersQuery.getWhereClauseBuilder()
            .addCondition("member_status", ConditionalOperators.Equal, MemberStatuses.Active.getCode());

        // The three count queries differ only in their last_in_out_code test, and a null code is
        // what counts as absent. The first two conditions use the literal-value form so that
        // vma1.event_id and vma1.effective_univnum are compared as columns of the outer row. That
        // comparison is what ties each count to its own event and univnum.
        SimpleSQLiteQueryBuilder absentCountQuery = new SimpleSQLiteQueryBuilder()
            .addSelectExpression("count(*)")
            .addDataSourceExpression("vma", "vma2");
        absentCountQuery.getWhereClauseBuilder()
            .addConditionUsingLiteralValue("vma2." + Columns.EVENT_ID, ConditionalOperators.Equal, "vma1." + Columns.EVENT_ID)
            .addConditionUsingLiteralValue("vma2." + Columns.EFFECTIVE_UNIVNUM, ConditionalOperators.Equal, "vma1." + Columns.EFFECTIVE_UNIVNUM)
            .addCondition("vma2.last_in_out_code", ConditionalOperators.IsNull);

        SimpleSQLiteQueryBuilder onBusCountQuery = new SimpleSQLiteQueryBuilder()
            .addSelectExpression("count(*)")
            .addDataSourceExpression("vma", "vma2");
        onBusCountQuery.getWhereClauseBuilder()
            .addConditionUsingLiteralValue("vma2." + Columns.EVENT_ID, ConditionalOperators.Equal, "vma1." + Columns.EVENT_ID)
            .addConditionUsingLiteralValue("vma2." + Columns.EFFECTIVE_UNIVNUM, ConditionalOperators.Equal, "vma1." + Columns.EFFECTIVE_UNIVNUM)
            .addCondition("vma2.last_in_out_code", ConditionalOperators.Equal, AttendanceStates.On.getInOutCode());

        SimpleSQLiteQueryBuilder offBusCountQuery = new SimpleSQLiteQueryBuilder()
            .addSelectExpression("count(*)")
            .addDataSourceExpression("vma", "vma2");
        offBusCountQuery.getWhereClauseBuilder()
            .addConditionUsingLiteralValue("vma2." + Columns.EVENT_ID, ConditionalOperators.Equal, "vma1." + Columns.EVENT_ID)
            .addConditionUsingLiteralValue("vma2." + Columns.EFFECTIVE_UNIVNUM, ConditionalOperators.Equal, "vma1." + Columns.EFFECTIVE_UNIVNUM)
            .addCondition("vma2.last_in_out_code", ConditionalOperators.Equal, AttendanceStates.Off.getInOutCode());

        // DISTINCT is needed because vma1 has a row per member, so without it each event and
        // univnum pair would repeat once per member with the same three counts.
        return new SimpleSQLiteQueryBuilder()
            .setDistinct(true)
            .addWithExpression(usersQuery.toString(), "vma")
            .addSelectExpression("vma1." + Columns.EVENT_ID, Columns.EVENT_ID)
            .addSelectExpression("vma1." + Columns.EFFECTIVE_UNIVNUM, Columns.EFFECTIVE_UNIVNUM)
            .addSelectExpression("(" + absentCountQuery.toString() + ")", Columns.ABSENT_COUNT)
            .addSelectExpression("(" + onBusCountQuery.toString() + ")", Columns.ON_BUS_COUNT)
            .addSelectExpression("(" + offBusCountQuery.toString() + ")", Columns.OFF_BUS_COUNT)
            .addDataSourceExpression("vma", "vma1")
            .toString();
    }

    /**
     * Identifies the columns which make up the view columns.
     */
    public interface Columns
        extends IDatabaseView.Columns
    {
        String EVENT_ID = "event_id";
        String EFFECTIVE_UNIVNUM = "effective_univnum";
        String ABSENT_COUNT = "absent_count";
        String ON_BUS_COUNT = "on_bus_count";
        String OFF_BUS_COUNT = "off_bus_count";
    }
}
