package com.lorvadex.device.database.builders;

import com.lorvadex.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to build data source expressions (i.e. the portions of a statement that come after the keyword 'from') that
 * can be used by various builders.
 */
public class QueryDataSourceBuilder {
	//region Fields
	protected final String _dataSourceExpression;
	protected final String _dataSourceAlias;
	protected final JoinOperators _dataSourceJoinOperator;

	//condition clause builder used to build ON expression if the type is other than implicit
	protected final ConditionalClauseBuilder _conditionalClauseBuilder = new ConditionalClauseBuilder(BooleanOperators.And);
	/**
	 * This list only holds the bind values of a nested query. Bind values from the ON clause
	 * builder are not collected here or returned by getBindValues.
	 */
	protected final List<String> _bindValues = new ArrayList<String>();
	//endregion

	//region Constructors
	/**
	 * Creates a query data source builder.
	 *
	 * @param dataSourceExpression The data source expression.
	 * @param dataSourceAlias The data source alias.
	 * @param dataSourceJoinOperator The data source join type; specify null to use implicit joins.
	 */
	public QueryDataSourceBuilder(String dataSourceExpression, String dataSourceAlias, JoinOperators dataSourceJoinOperator) {
		_dataSourceExpression = dataSourceExpression;
		_dataSourceAlias = dataSourceAlias;
		_dataSourceJoinOperator = dataSourceJoinOperator == null ? JoinOperators.Implicit : dataSourceJoinOperator;
	}

    /**
     * Creates a query data source builder using an implicit (i.e. comma delimited) join.
     *
     * @param dataSourceExpression The data source expression.
     */
    public QueryDataSourceBuilder(String dataSourceExpression) {
        this(dataSourceExpression, null, null);
    }

	/**
	 * Creates a query data source builder using an implicit (i.e. comma delimited) join. Surrounds the expression with
	 * parentheses.
	 *
	 * @param dataSourceBuilder A data source expression builder that can be used as an expression; this expression will
	 *                          be surrounded by ()'s.
	 * @param dataSourceAlias The alias to be applied to the expression.
	 */
	public QueryDataSourceBuilder(SimpleSQLiteQueryBuilder dataSourceBuilder, String dataSourceAlias) {
		this(dataSourceBuilder, dataSourceAlias, null);
	}

	/**
	 * Creates a query data source builder using an implicit (i.e. comma delimited) join.
	 *
	 * @param dataSourceExpression The data source expression.
	 * @param dataSourceAlias The alias to be applied to the expression.
	 */
	public QueryDataSourceBuilder(String dataSourceExpression, String dataSourceAlias) {
		this(dataSourceExpression, dataSourceAlias, null);
	}

	/**
	 * Creates a query data source builder using an implicit (i.e. comma delimited) join. Surrounds the expression with
	 * parentheses.
	 *
	 * @param dataSourceBuilder A data source expression builder that can be used as an expression; this expression will
	 *                          be surrounded by ()'s.
	 */
	public QueryDataSourceBuilder(SimpleSQLiteQueryBuilder dataSourceBuilder) {
		this(dataSourceBuilder, null, null);
	}

	/**
	 * Creates a query data source builder. Surrounds the expression with parentheses.
	 *
	 * @param dataSourceBuilder A data source expression builder that can be used as an expression; this expression will
	 *                          be surrounded by ()'s.
	 * @param dataSourceAlias The alias to be applied to the expression.
	 * @param dataSourceJoinOperator The data source join type; specify null to use implicit joins.
	 */
	public QueryDataSourceBuilder(SimpleSQLiteQueryBuilder dataSourceBuilder, String dataSourceAlias,
			JoinOperators dataSourceJoinOperator) {
		// The nested query is rendered once, at this point. Later changes to that builder do not
		// affect the text, and its bind values are copied at the same moment.
		this("(" + dataSourceBuilder.toString() + ")", dataSourceAlias, dataSourceJoinOperator);
		_bindValues.addAll(dataSourceBuilder.getBindValues());
	}
	//endregion

	//region Public Methods
	/**
	 * Adds the data source expression builder to the provided string builder.
	 *
	 * @param builder The builder in which the data source expressions should be joined.
	 */
	public void appendToStringBuilder(StringBuilder builder) {
		boolean wasOnClauseAdded = false;

		//add the join text to the statement and keep track of whether an ON clause was added to the statement
		if(_dataSourceJoinOperator != JoinOperators.Implicit) {
			builder.append(_dataSourceJoinOperator.getValue()).append(" ");
			wasOnClauseAdded = true;
		}

		builder.append(_dataSourceExpression);

		// A null or whitespace alias is left out.
		if(Strings.isNotNullOrWhitespace(_dataSourceAlias)) {
			builder.append(" as ").append(_dataSourceAlias);
		}

		//add the ON expression if one was added
		if(wasOnClauseAdded) {
			builder.append(" on ").append(_conditionalClauseBuilder.toString());
		}
	}

	/**
	 * Gets the list of bind values associated with the data source expression, we need the bind values because one of
	 * the data sources may be a nested query builder not a simple data source expression.
	 *
	 * @return The list of bind values associated with the data source expression.
	 */
	public List<String> getBindValues() {
		return _bindValues;
	}

	/**
	 * Gets the array of bind values associated with the data source expression, we need the bind values because one of
	 * the data sources may be a nested query builder not a simple data source expression.
	 *
	 * @return The array of bind values associated with the data source expression.
	 */
	public String[] getBindValuesAsArray() {
		String[] bindValuesAsArray = new String[_bindValues.size()];
		return _bindValues.toArray(bindValuesAsArray);
	}

	/**
	 * Gets the conditional clause builder that is used when building the ON clause.
	 *
	 * @return The conditional clause builder that is used when building the ON clause.
	 */
	public ConditionalClauseBuilder getConditionalClauseBuilder() {
		return _conditionalClauseBuilder;
	}

	/**
	 * Gets the alias of the data source.
	 *
	 * @return The alias of the data source.
	 */
	public String getDataSourceAlias() {
		return _dataSourceAlias;
	}

	/**
	 * Gets the expression or sub-query being used as a data source.
	 *
	 * @return The expression or sub-query being used as a data source.
	 */
	public String getDataSourceExpression() {
		return _dataSourceExpression;
	}

	/**
	 * Gets the operator used to join this data source expression.
	 *
	 * @return The operator used to join this data source expression.
	 */
	public JoinOperators getDataSourceJoinOperator() {
		return _dataSourceJoinOperator;
	}

	/**
	 * Gets the data source expression builder as a string; builds the necessary join criteria, if there are any.
	 *
	 * @return The data source expression builder as a string; builds the necessary join criteria, if there are any.
	 */
	@Override
	public String toString() {
		boolean wasOnClauseAdded = false;
		int charUsageEstimate = 0;

		//do the cheap calculations first
		if(_dataSourceJoinOperator != JoinOperators.Implicit) {
			charUsageEstimate += _dataSourceJoinOperator.getValue().length() + 1;   //extra length for space
			wasOnClauseAdded = true;
		}

		// Example: "t" with alias "x" and an inner join gives 11 + 2 + 5 + 4 = 22. The ON
		// conditions are not counted, so the builder grows as needed.
		charUsageEstimate += _dataSourceExpression.length() + 1;  //extra length for spaces or expression

		if(Strings.isNotNullOrWhitespace(_dataSourceAlias)) {
			charUsageEstimate += _dataSourceAlias.length() + 4;
		}

		//if there is an ON clause only the " on " keyword is counted; the conditions themselves aren't estimated
		if(wasOnClauseAdded) {
			charUsageEstimate += 4;
		}

		final StringBuilder sqlBuilder = new StringBuilder(charUsageEstimate);

		appendToStringBuilder(sqlBuilder);

		return sqlBuilder.toString();
	}
	//endregion //Public Methods
}
