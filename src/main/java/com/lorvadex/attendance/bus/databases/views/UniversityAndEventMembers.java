package com.lorvadex.attendance.bus.databases.views;

import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.JoinOperators;
import com.lorvadex.device.database.builders.QueryDataSourceBuilder;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;

/**
 * Provides a view containing all members from the <code>university_members</code> table, joined with the
 * <code>event_members</code> table. The <code>event_members</code> table will be used as a left-outer join.
 */
public class UniversityAndEventMembers
    extends DatabaseViewBase
{
    public static final int VERSION = 1;
    public static final String VIEW_NAME = "university_and_event_members";

    /**
     * Initializes a new instance of the {@link UniversityAndEventMembers} class.
     */
    public UniversityAndEventMembers()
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
        // All three match conditions belong to the join's ON clause rather than to a WHERE clause.
        // That way, university members with no matching event_members row still appear, with
        // event_id, route_id and in_route set to null.
        QueryDataSourceBuilder eventMembersDataSourceBuilder = new QueryDataSourceBuilder(
            "event_members",
            "em",
            JoinOperators.LeftOuter);
        eventMembersDataSourceBuilder.getConditionalClauseBuilder()
            .addConditionUsingLiteralValue("em.id", ConditionalOperators.Equal, "um.id")
            .addConditionUsingLiteralValue("em.member_type", ConditionalOperators.Equal, "um.member_type")
            .addConditionUsingLiteralValue("em.effective_univnum", ConditionalOperators.Equal, "um.effective_univnum");

        // A member who matches several event_members rows appears once per matching row. The table
        // column "status" is exposed under the alias member_status, so readers of this view must
        // use Columns.MEMBER_STATUS.
        return new SimpleSQLiteQueryBuilder()
            .addSelectExpression("um", "id", Columns.ID)
            .addSelectExpression("um", "first_name", Columns.FIRST_NAME)
            .addSelectExpression("um", "last_name", Columns.LAST_NAME)
            .addSelectExpression("um", "personal_id", Columns.PERSONAL_ID)
            .addSelectExpression("um", "member_type", Columns.MEMBER_TYPE)
            .addSelectExpression("um", "member_type_code", Columns.MEMBER_TYPE_CODE)
            .addSelectExpression("um", "active_photo_id", Columns.ACTIVE_PHOTO_ID)
            .addSelectExpression("um", "status", Columns.MEMBER_STATUS)
            .addSelectExpression("um", "effective_univnum", Columns.EFFECTIVE_UNIVNUM)
            .addSelectExpression("em", "event_id", Columns.EVENT_ID)
            .addSelectExpression("em", "route_id", Columns.ROUTE_ID)
            .addSelectExpression("em", "in_route", Columns.IN_ROUTE)
            .addDataSourceExpression("university_members", "um")
            .addDataSourceExpression(eventMembersDataSourceBuilder)
            .toString();
    }

    /**
     * Identifies the columns which make up the view columns.
     */
    public interface Columns
        extends IDatabaseView.Columns
    {
        String ID = "id";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String PERSONAL_ID = "personal_id";
        String MEMBER_TYPE = "member_type";
        String MEMBER_TYPE_CODE = "member_type_code";
        String ACTIVE_PHOTO_ID = "active_photo_id";
        String MEMBER_STATUS = "member_status";
        String EFFECTIVE_UNIVNUM = "effective_univnum";
        String EVENT_ID = "event_id";
        String ROUTE_ID = "route_id";
        String IN_ROUTE = "in_route";
    }
}
