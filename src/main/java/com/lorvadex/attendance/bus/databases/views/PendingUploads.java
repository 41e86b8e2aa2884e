package com.lorvadex.attendance.bus.databases.views;

import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;

/**
 *  Provides a count of the in/out and geolocation transactions which have not yet been uploaded.
 */
public class PendingUploads
    extends DatabaseViewBase
{
    /**
     * The two scalar subqueries in the select have no FROM clause of their own, so the view always
     * returns exactly one row.
     */
    public static final int VERSION = 1;
    public static final String VIEW_NAME = "pending_uploads";

    /**
     * Initializes a new instance of the {@link PendingUploads} class.
     */
    public PendingUploads()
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
        SimpleSQLiteQueryBuilder attendanceCountQuery = new SimpleSQLiteQueryBuilder()
            .addDataSourceExpression("in_out")
            .addSelectExpression("count(*)");

        // The two is_pending tests are built separately so that they form one OR group. That group
        // is then ANDed with the server_id test. A row counts only if it has no server_id and
        // is_pending is either null or 0.
        ConditionalClauseBuilder inOutPendingConditionBuilder = new ConditionalClauseBuilder(BooleanOperators.Or)
            .addCondition("is_pending", ConditionalOperators.IsNull)
            .addCondition("is_pending", ConditionalOperators.Equal, "0");
        attendanceCountQuery.getWhereClauseBuilder()
            .addCondition("server_id", ConditionalOperators.IsNull)
            .addConditionsFromBuilder(inOutPendingConditionBuilder);

        SimpleSQLiteQueryBuilder geolocationCountQuery = new SimpleSQLiteQueryBuilder()
            .addDataSourceExpression("geolocations")
            .addSelectExpression("count(*)");

        ConditionalClauseBuilder geoPendingConditionBuilder = new ConditionalClauseBuilder(BooleanOperators.Or)
            .addCondition("is_pending", ConditionalOperators.IsNull)
            .addCondition("is_pending", ConditionalOperators.Equal, "0");
        geolocationCountQuery.getWhereClauseBuilder()
            .addCondition("server_id", ConditionalOperators.IsNull)
            .addConditionsFromBuilder(geoPendingConditionBuilder);

        // count(*) is never null, so the sum is never null either. For example, 3 pending in/out
        // rows and 2 pending geolocation rows give a count of 5.
        return new SimpleSQLiteQueryBuilder()
            .addSelectExpression(
                "((" + attendanceCountQuery.toString() + ") + (" + geolocationCountQuery.toString() + ")) ",
                Columns.COUNT)
            .toString();
    }

    /**
     * Identifies the columns which make up the view columns.
     */
    public interface Columns
        extends IDatabaseView.Columns
    {
        String COUNT = "count";
    }
}
