package com.lorvadex.attendance.bus.databases.views;

import com.lorvadex.attendance.bus.databases.tables.RouteEvents;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.JoinOperators;
import com.lorvadex.device.database.builders.QueryDataSourceBuilder;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;

//region Public Classes
public
class FavoriteRouteEvents extends DatabaseViewBase {

    //region Public Constants
    public static final int VERSION = 6;
    //endregion

    //region Constructor
    public
    FavoriteRouteEvents() {
        // VIEW_NAME is a static constant, so it is usable here before the subclass is initialized.
        super(VIEW_NAME, VERSION);
    }
    //endregion

    //region Overridden DatabaseViewBase Methods
    @Override
    public
    String getSelectStatement() {
        // The join matches favorites on route id, on the literal entity type 'Route', on
        // effective_univnum and on the user of the row, so favorites of other entity types, other
        // univnums or other users never mark a route. Each route event row comes once for no user
        // and once for each user with a favorite.
        final QueryDataSourceBuilder userFavorites      = new QueryDataSourceBuilder("user_favorites", "uf", JoinOperators.LeftOuter);
        final SimpleSQLiteQueryBuilder selectStatement  = new SimpleSQLiteQueryBuilder();

        userFavorites.getConditionalClauseBuilder()
                     .addConditionUsingLiteralValue("uf.entity_id",       ConditionalOperators.Equal, "re.route_id")
                     .addConditionUsingLiteralValue("uf.entity_type",     ConditionalOperators.Equal, "'Route'")
                     .addConditionUsingLiteralValue("uf.univnum", ConditionalOperators.Equal, "re.effective_univnum")
                     .addConditionUsingLiteralValue("uf.user_id", ConditionalOperators.Equal, "u.user_id");

        // Every route event row is kept; the left outer join only adds favorite data when a
        // matching favorite exists.
        selectStatement.addDataSourceExpression("route_events", "re")
                       .addDataSourceExpression("(select null as user_id union select user_id from user_favorites)", "u")
                       .addDataSourceExpression(userFavorites)
                       .addSelectExpression("re.*")
                       .addSelectExpression("u", "user_id", Columns.USER_ID)
                       .addSelectExpression("case when uf._id is null then 0 else 1 end", Columns.IS_FAVORITE);

        return selectStatement.toString();
    }
    //endregion

    //region Constants
    public static final String VIEW_NAME = "favorite_route_events";
    //endregion

    //region Fields
    public interface Columns extends RouteEvents.Columns {
        String USER_ID          = "user_id";
        String IS_FAVORITE      = "is_favorite";
    }
    //endregion
}
//endregion
