package com.lorvadex.device.database.builders;

import com.lorvadex.utilities.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Used to build SQL queries that can be used by SQLiteDatabase calls to query methods.
 */
public class SimpleSQLiteQueryBuilder {
	//region Fields
	protected final List<String> _bindValues = new ArrayList<String>();
	protected final List<QueryDataSourceBuilder> _dataSourceBuilders = new ArrayList<QueryDataSourceBuilder>();
	protected final List<String> _groupExpressions = new ArrayList<String>();
	protected final List<String> _selectExpressions = new ArrayList<String>();
	protected final List<String> _sortExpressions = new ArrayList<String>();
	protected final List<String> _withExpressions = new ArrayList<String>();
	protected final ConditionalClauseBuilder _whereClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);

	protected boolean _isDistinct;
	protected Integer _limit;
	protected Integer _limitOffset;
	protected String _havingExpression;
	//endregion //Fields

	//region Public Methods
	/**
	 * Adds an expression to be used as a bind value.
	 *
	 * @param expression The expression to be added to the bind expressions.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addBindValue(String expression) {
		_bindValues.add(expression);
		return this;
	}

	/**
	 * Adds a collection of expressions whose values are to be added to the bind values list.
	 *
	 * @param bindValues The collection of values that should be added to the bind values list.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addBindValues(Collection<String> bindValues) {
		// Bind values are appended to the same list as the data source bind values, so the order
		// of calls decides where they fall relative to them.
		_bindValues.addAll(bindValues);
		return this;
	}

	/**
	 * Adds an expression to be used as a data source.
	 *
	 * @param dataSourceExpr The expression to be used as a data source for the query.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addDataSourceExpression(String dataSourceExpr) {
		_dataSourceBuilders.add(new QueryDataSourceBuilder(dataSourceExpr));
		return this;
	}

	/**
	 * Adds an expression to be used as a data source.
	 *
	 * @param dataSourceExpr The expression to be used as a data source for the query.
	 * @param dataSourceAlias The alias to be used with the data source expression.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addDataSourceExpression(String dataSourceExpr, String dataSourceAlias) {
		_dataSourceBuilders.add(new QueryDataSourceBuilder(dataSourceExpr, dataSourceAlias));
		return this;
	}

	/**
	 * Adds a data source builder as a data source.
	 *
	 * @param dataSourceBuilder The data source builder to use as a data source for the query.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addDataSourceExpression(QueryDataSourceBuilder dataSourceBuilder) {
		_dataSourceBuilders.add(dataSourceBuilder);
		// The source's bind values are copied when it is added. Adding ON conditions to it
		// afterwards does not register their bind values.
		_bindValues.addAll(dataSourceBuilder.getBindValues());
		return this;
	}

	/**
	 * Adds an expression to be used as a group expression.
	 *
	 * @param groupByExpression The expression to be used as a group expression.
	 * @return The query builder that was updated.
	 */
	public SimpleSQLiteQueryBuilder addGroupExpression(String groupByExpression) {
		if(Strings.isNotNullOrWhitespace(groupByExpression)) {
			_groupExpressions.add(groupByExpression);
		}

		return this;
	}

	/**
	 * Adds an expression to be used as a selection expression. Expressions are added in order, from the leftmost being
	 * the first in the expression builder list to the rightmost being the last in the list.
	 *
	 * @param selectExpression The expression to be used as a select expression.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder addSelectExpression(String selectExpression) {
		if(Strings.isNotNullOrWhitespace(selectExpression)) {
			_selectExpressions.add(selectExpression);
		}

		return this;
	}

	/**
	 * Adds an expression and a name to assign to the expression as a select expression. Expressions are added in
	 * order, from the leftmost being the first in the expression builder list to the rightmost being the last in the
	 * list.
	 *
	 * @param selectExpression The expression to select.
	 * @param nameToAssignToExpression The name to assign to the expression (e.g. expr as name).
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder addSelectExpression(String selectExpression, String nameToAssignToExpression) {
		//only do something if the select expression is specified
		if(Strings.isNotNullOrWhitespace(selectExpression)) {
			// The expression is wrapped in parentheses so that subqueries and compound expressions
			// can take an alias. The name is not checked.
			_selectExpressions.add("(" + selectExpression + ") as " + nameToAssignToExpression);
		}

		return this;
	}

	/**
	 * Adds an expression and a name to assign to the expression as a select expression. Expressions are added in
	 * order, from the leftmost being the first in the expression builder list to the rightmost being the last in the
	 * list.
	 *
	 * @param tableName The name of the table to select the column from.
	 * @param columnName The name of the column in the table to select the column from.
	 * @param nameToAssignToExpression The name to assign to the expression (e.g. expr as name).
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder addSelectExpression(String tableName, String columnName,
			String nameToAssignToExpression) {
		// This overload does not check for blank input, unlike the others.
		_selectExpressions.add(tableName + "." + columnName + " as " + nameToAssignToExpression);
		return this;
	}

	/**
	 * Adds a sort expression to the list of expressions used to sort the results.
	 *
	 * @param expression The expression to be used as a sort expression.
	 * @param sortOrder The sort order to be applied to the expression.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder addSortExpression(String expression, SortOrders sortOrder) {
		if(Strings.isNotNullOrWhitespace(expression)) {
			_sortExpressions.add(expression + " " + sortOrder.getValue());
		}

		return this;
	}

	/**
	 * Adds a 'with' expression.
	 *
	 * @param withExpr The 'with' expression (i.e. the query expression) to be added to the list of expressions.
	 * @param withNickName The name assigned to the 'with' expression (e.g. 'with YEAR as (select ...)').
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder addWithExpression(String withExpr, String withNickName) {
		if(Strings.isNotNullOrWhitespace(withExpr)) {
			// Example: ("select 1", "y") becomes "y as (select 1)".
			_withExpressions.add(withNickName + " as (" + withExpr + ")");
		}

		return this;
	}

	/**
	 * Adds the group expressions to the string builder; uses a comma to separate the group expressions.
	 *
	 * @param builder The string builder to which the group expressions should be added.
	 */
	public void appendGroupExpressionsToStringBuilder(StringBuilder builder) {
		boolean isFirst = true;

		for(String groupExpression : _groupExpressions) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(", ");
			}

			builder.append(groupExpression);
		}
	}

	/**
	 * Adds the data expressions to a string builder using a comma or a space if the join types warrant it.
	 *
	 * @param builder The string builder to which the data source expressions should be added.
	 */
	public void appendDataExpressionsToStringBuilder(StringBuilder builder) {
		boolean isFirst = true;

		for(QueryDataSourceBuilder queryDataBuilder : _dataSourceBuilders) {
			if (isFirst) {
				isFirst = false;
			} else {
				//implicit joins are comma separated, explicit joins are space separated
				if(queryDataBuilder.getDataSourceJoinOperator() == JoinOperators.Implicit) {
					builder.append(", ");
				} else {
					builder.append(" ");
				}
			}

			builder.append(queryDataBuilder.toString());
		}
	}

	/**
	 * Adds the select expressions to the passed string builder as select expressions; uses '*' if no select
	 * expressions were added. Uses a comma to join the expressions together.
	 *
	 * @param builder The string builder to which the select expressions should be added.
	 */
	public void appendSelectExpressionsToStringBuilder(StringBuilder builder) {
		// '*' is used here, but getSelectExpressionsAsString returns an empty string when there
		// are no select expressions.
		if (_selectExpressions.size() <= 0) {
			//use all fields if none are selected
			builder.append("*");
		} else {
			boolean isFirst = true;

			for (String selectExpr : _selectExpressions) {
				if(isFirst) {
					isFirst = false;
				} else {
					builder.append(", ");
				}
				builder.append(selectExpr);
			}
		}
	}

	/**
	 * Adds the sort expressions to the passed string builder as sort expressions. Uses a comma to separate the
	 * expressions.
	 *
	 * @param builder The string builder to which the sort expressions should be added.
	 */
	public void appendSortExpressionsToStringBuilder(StringBuilder builder) {
		boolean isFirst = true;

		for(String sortExpr : _sortExpressions) {
			//put a comma between all the sort expressions
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(", ");
			}

			builder.append(sortExpr);
		}
	}

	/**
	 * Adds the 'with' expressions to the passed string builder. Uses a comma to separate the expressions.
	 *
	 * @param builder The string builder to which the 'with' expressions should be added.
	 */
	public void appendWithExpressionsToStringBuilder(StringBuilder builder) {
		if(_withExpressions.size() > 0) {
			boolean isFirst = true;

			for(String withExpr : _withExpressions) {
				if(isFirst) {
					isFirst = false;
				} else {
					builder.append(", ");
				}

				builder.append(withExpr);
			}
		}
	}

	/**
	 * Appends the query builder with expressions to the string builder.
	 *
	 * @param builder The string builder to which the query expressions should be added.
	 */
	public void appendToStringBuilder(StringBuilder builder) {
		//add the subqueries if there are any
		if(_withExpressions.size() > 0) {
			builder.append("with ");
			appendWithExpressionsToStringBuilder(builder);
		}

		//add the select expressions; '*' is used if none were added
		builder.append("select ");

		if(_isDistinct) {
			builder.append("distinct ");
		}

		appendSelectExpressionsToStringBuilder(builder);

		//add the data sources
		if(_dataSourceBuilders.size() > 0) {
			builder.append(" from ");
			appendDataExpressionsToStringBuilder(builder);
		}

		//add all the where conditions
		if(_whereClauseBuilder.getConditions().size() > 0) {
			builder.append(" where ");
			_whereClauseBuilder.appendToStringBuilder(builder);
		}

		//check and see if we should add a group expression(s)
		if(_groupExpressions.size() > 0) {
			builder.append(" group by ");
			appendGroupExpressionsToStringBuilder(builder);
		}

		//add the having expression
		String havingExpression = Strings.valueOrEmpty(_havingExpression).trim();

		if(Strings.isNotNullOrWhitespace(havingExpression)) {
			//if the having expression doesn't start with 'having', then wrap it
			if(Strings.startsWithIgnoreCase(havingExpression, "having")) {
				builder.append(" ").append(havingExpression);
			} else {
				builder.append(" having ").append(havingExpression);
			}
		}

		//add the sort order
		if(_sortExpressions.size() > 0) {
			builder.append(" order by ");
			appendSortExpressionsToStringBuilder(builder);
		}

		//check if we should add a limit
		if(_limit != null) {
			// When only an offset is set, a limit of -1 (no limit) is written before it.
			builder.append(" limit ").append(_limit);
		} else if(_limitOffset != null) {
			builder.append(" limit -1");
		}

		//check if we should add an offset
		if(_limitOffset != null) {
			builder.append(" offset ").append(_limitOffset);
		}
	}

	/**
	 * Appends the where expressions to the string builder.
	 *
	 * @param builder The string builder to which the where expressions should be added.
	 */
	public void appendWhereExpressionsToStringBuilder(StringBuilder builder) {
		// Unlike appendToStringBuilder, this adds no " where " keyword.
		builder.append(_whereClauseBuilder.toString());
	}

	/**
	 * Gets a list containing the bind values in the order in which they appear in the query being built.
	 *
	 * @return A list containing the bind values in the order in which they appear in the query being built.
	 */
	public List<String> getBindValues() {
		// Bind values from data sources and direct additions come first, then those from the WHERE
		// clause. This matches the order of their placeholders in the rendered text, where the
		// from clause comes before where. Placeholders written directly in the having text are not
		// tracked here.
		List<String> bindValues = new ArrayList<String>();

		bindValues.addAll(_bindValues);

		bindValues.addAll(_whereClauseBuilder.getBindValues());

		return bindValues;
	}

	/**
	 * Gets a string array containing the bind values in the order in which they appear in the query being built.
	 *
	 * @return A string array containing the bind values in the order in which they appear in the query being built.
	 */
	public String[] getBindValuesAsArray() {
		List<String> bindValues = getBindValues();
		return bindValues.toArray(new String[bindValues.size()]);
	}

	/**
	 * Builds the part of the query data sources that follows the 'from' keyword.
	 *
	 * @return The data expressions (i.e. those that follow the from clause).
	 */
	public String getDataExpressionsAsString() {
		StringBuilder dataSources = new StringBuilder();
		appendDataExpressionsToStringBuilder(dataSources);
		return dataSources.toString();
	}

	/**
	 * Gets the list of group expressions that are to be included in the query (e.g. 'group by expr1, expr2').
	 *
	 * @return The list of group expressions.
	 */
	public List<String> getGroupExpressions() {
		return _groupExpressions;
	}

	/**
	 * Gets the array of group expressions that are to be included in the query (e.g. 'group by expr1, expr2').
	 *
	 * @return The string array containing the group expressions.
	 */
	public String[] getGroupExpressionsAsArray() {
		String[] groupExpressionsAsArray = new String[_groupExpressions.size()];
		return _groupExpressions.toArray(groupExpressionsAsArray);
	}

	/**
	 * Builds the part of the query group expression that comes after the 'group by' keyword (e.g. expr1, expr2).
	 *
	 * @return The group expressions (e.g. expr1, expr2).
	 */
	public String getGroupExpressionsAsString() {
		String groupExpressions = "";
		final int groupExpressionsCount = _groupExpressions.size();

		if(groupExpressionsCount > 0) {
			int charUsageEstimate = 0;

			for (String expression : _groupExpressions) {
				charUsageEstimate += expression.length();
			}

			// Example: expressions of 3 and 4 characters give 3 + 4 + 2 = 9.
			charUsageEstimate += (groupExpressionsCount - 1) * 2;   //2 characters is for ", " between each expression
			StringBuilder groupByBuilder = new StringBuilder(charUsageEstimate);

			appendGroupExpressionsToStringBuilder(groupByBuilder);
			groupExpressions = groupByBuilder.toString();
		}

		return groupExpressions;
	}

	/**
	 * Gets the having expression to be used in the query.
	 *
	 * @return The having expression to be used in the query.
	 */
	public String getHavingExpression() {
		return _havingExpression;
	}

	/**
	 * Gets the list of select expressions that are to be included in the query.
	 *
	 * @return The list of select expressions.
	 */
	public List<String> getSelectExpressions() {
		return _selectExpressions;
	}

	/**
	 * Gets the array of select expressions that are to be included in the query.
	 *
	 * @return The string array containing the select expressions.
	 */
	public String[] getSelectExpressionsAsArray() {
		String[] selectExpressionsAsArray = new String[_selectExpressions.size()];
		return _selectExpressions.toArray(selectExpressionsAsArray);
	}

	/**
	 * Builds the part of the query select expression that comes after the select keyword (i.e. the part after the
	 * 'select' and before 'from'). If no select expressions were added, an empty string is returned.
	 *
	 * @return The select expressions (i.e. those that follow the select clause).
	 */
	public String getSelectExpressionsAsString() {
		String selectExpressions = "";
		final int selectExpressionsCount = _selectExpressions.size();

		if(selectExpressionsCount > 0) {
			int charUsageEstimate = 0;

			for (String expression : _selectExpressions) {
				charUsageEstimate += expression.length();
			}

			charUsageEstimate += (selectExpressionsCount - 1) * 2;   //2 characters is for ", " between each expression
			StringBuilder selectBuilder = new StringBuilder(charUsageEstimate);

			appendSelectExpressionsToStringBuilder(selectBuilder);
			selectExpressions = selectBuilder.toString();
		}

		return selectExpressions;
	}

	/**
	 * Gets the list of sort expressions used to sort the results.
	 *
	 * @return The list of sort expressions used to sort the results.
	 */
	public List<String> getSortExpressions() {
		return _sortExpressions;
	}

	/**
	 * Gets an array containing the sort expressions.
	 *
	 * @return The string array containing the sort expressions.
	 */
	public String[] getSortExpressionsAsArray() {
		String[] sortExpressionsAsArray = new String[_sortExpressions.size()];
		return _sortExpressions.toArray(sortExpressionsAsArray);
	}

	/**
	 * Builds the part of the query sort expression that comes after the sort keyword (e.g. expr1, expr2 desc).
	 *
	 * @return The sort expressions (i.e. those that follow the 'order by' clause).
	 */
	public String getSortExpressionsAsString() {
		String sortExpressions = "";
		final int sortExpressionsCount = _sortExpressions.size();

		if(sortExpressionsCount > 0) {
			int charUsageEstimate = 0;

			for (String sortExpr : _sortExpressions) {
				charUsageEstimate += sortExpr.length();
			}

			charUsageEstimate += (sortExpressionsCount - 1) * 2;   //2 characters is for ", " between each expression
			StringBuilder sortBuilder = new StringBuilder(charUsageEstimate);

			appendSortExpressionsToStringBuilder(sortBuilder);
			sortExpressions = sortBuilder.toString();
		}

		return sortExpressions;
	}

	/**
	 * Gets the conditional clause builder that is used when building the WHERE clause.
	 *
	 * @return The conditional clause builder that is used when building the WHERE clause.
	 */
	public ConditionalClauseBuilder getWhereClauseBuilder() {
		return _whereClauseBuilder;
	}

	/**
	 * Gets the component of the query that comes after the 'where' clause.
	 *
	 * @return The component of the query that comes after the 'where' clause.
	 */
	public String getWhereExpressionsAsString() {
		return _whereClauseBuilder.toString();
	}

	/**
	 * Sets the having expression to be used as part of the query.
	 *
	 * @param havingExpression The having expression to be used as part of the query.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder setHavingExpression(String havingExpression) {
		_havingExpression = havingExpression;
		return this;
	}

	/**
	 * Sets a flag indicating whether the query is distinct.
	 *
	 * @param isDistinct Value indicating whether the query is distinct.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder setDistinct(boolean isDistinct) {
		_isDistinct = isDistinct;
		return this;
	}

	/**
	 * Sets the max number of records to be returned by the query.
	 *
	 * @param queryLimit The limit to be set on the resulting recordset.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder setLimit(int queryLimit) {
		_limit = queryLimit;
		return this;
	}

	/**
	 * Sets the starting position of the recordset to be returned.
	 *
	 * @param queryOffset The offset to set on the recordset.
	 * @return The query builder instance.
	 */
	public SimpleSQLiteQueryBuilder setLimitOffset(int queryOffset) {
		_limitOffset = queryOffset;
		return this;
	}

	/**
	 * Gets the 'with' (i.e. common table expression) and 'select ...' expressions in a single string using spaces as
	 * separators.
	 *
	 * @return The 'with ...' and 'select ...' expressions separated by a single space.
	 */
	@Override
	public String toString() {
		// No capacity estimate is made, so the buffer grows as the query is appended.
		StringBuilder builder = new StringBuilder();
		appendToStringBuilder(builder);
		return builder.toString();
	}
	//endregion //Public Methods
}
