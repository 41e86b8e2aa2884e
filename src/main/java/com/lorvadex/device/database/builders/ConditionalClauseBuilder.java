package com.lorvadex.device.database.builders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Used to build conditional expressions (i.e. the portions of a statement that come after the keywords 'where',
 * 'having', or 'on') that can be used by various builders.
 */
public class ConditionalClauseBuilder {
	//region Fields
	protected final BooleanOperators _conditionsJoinOperator;
	protected final List<String> _bindValues = new ArrayList<String>();
	protected final List<String> _conditions = new ArrayList<String>();
	//endregion

	//region Constructors
	/**
	 * Creates a conditional clause builder.
	 *
	 * @param conditionsJoinOperator The boolean operator used to join individual conditional expressions in the criteria.
	 */
	public ConditionalClauseBuilder(BooleanOperators conditionsJoinOperator) {
		// A null operator falls back to 'and'.
		_conditionsJoinOperator = conditionsJoinOperator == null ? BooleanOperators.And : conditionsJoinOperator;
	}
	//endregion

	//region Public Methods
	/**
	 * Adds a 'between' criterion to the expression.
	 *
	 * @param exprToApplyCondition The expression to test with the between condition.
	 * @param value1 Value to compare to the expression; inclusive (i.e. 'expression' >= 'value1').
	 * @param value2 Value to compare to the expression; inclusive (i.e. 'expression' <= 'value2').
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addBetweenCondition(String exprToApplyCondition, String value1, String value2) {
		return addCondition(exprToApplyCondition, ConditionalOperators.Between, Arrays.asList(value1, value2), false,
				false);
	}

	/**
	 * Adds a 'between' criterion to the expression using a bind value.
	 *
	 * @param exprToApplyCondition The expression to test with the between condition.
	 * @param value1 Value to compare to the expression; inclusive (i.e. 'expression' >= 'value1').
	 * @param value2 Value to compare to the expression; inclusive (i.e. 'expression' <= 'value2').
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addBetweenConditionUsingBindValues(String exprToApplyCondition, String value1,
			String value2) {
		return addCondition(exprToApplyCondition, ConditionalOperators.Between, Arrays.asList(value1, value2), true,
				false);
	}

	/**
	 * Adds a 'between' criterion to the expression using a literal expression.
	 *
	 * @param exprToApplyCondition The expression to test with the between condition.
	 * @param literalExpr1 Literal value to compare to the expression; inclusive (i.e. 'expression' >= 'value1').
	 * @param literalExpr2 Literal value to compare to the expression; inclusive (i.e. 'expression' <= 'value2').
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addBetweenConditionUsingLiteralValues(String exprToApplyCondition,
			String literalExpr1, String literalExpr2) {
		return addCondition(exprToApplyCondition, ConditionalOperators.Between, Arrays.asList(literalExpr1,
				literalExpr2), false, true);
	}

	/**
	 * Adds a condition to the expression. Uses the builder's join operator to join this condition with any previously
	 * added conditions if there are any.
	 *
	 * @param conditionalExpr The condition to be added to the existing conditions.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addCondition(String conditionalExpr) {
		_conditions.add(conditionalExpr);
		return this;
	}

	/**
	 * Add a condition with an operator to join the expression and value (e.g. {@code foo IS NULL}).
	 *
	 * @param exprToApplyCondition The expression to apply the condition to.
	 * @param conditionalOperator The conditional operator used to compare the expression to the value.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addCondition(String exprToApplyCondition, ConditionalOperators conditionalOperator) {
		_conditions.add(exprToApplyCondition + " " + conditionalOperator.getValue());
		return this;
	}

	/**
	 * Adds a condition that uses a conditional operator to a test an expression (i.e. left side) and a value (i.e. right
	 * side).
	 *
	 * @param exprToApplyCondition The expression to test with the conditional operator.
	 * @param conditionalOperator The conditional operator to apply to the expression and value.
	 * @param valueToTest The value to test with the conditional operator
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addCondition(String exprToApplyCondition, ConditionalOperators conditionalOperator,
			String valueToTest) {
		// The value is wrapped in single quotes, with any single quotes inside it doubled.
		_conditions.add(exprToApplyCondition + " " + conditionalOperator.getValue() + " '" +
				escapeQuotes(valueToTest) + "'");
		return this;
	}

	/**
	 * Adds a condition that uses a conditional operator to a test an expression (i.e. left side) and a value (i.e. right
	 * side).
	 *
	 * @param exprToApplyCondition The expression to test with the conditional operator.
	 * @param conditionalOperator The conditional operator to apply to the expression and value.
	 * @param useBindValues Indicates whether bind values should be used.
	 * @param useLiteralExpression Indicates whether the string should be treated as a literal expression (e.g. subquery
	 *        or bind value). For 'in' and 'not in' this takes precedence over {@code useBindValues}; for 'between' and
	 *        'not between' it is ignored if {@code useBindValues} is specified.
	 * @param valuesToTest The values to test with the conditional operator.
	 * @return The conditional clause builder that was updated.
	 */
	protected ConditionalClauseBuilder addCondition(String exprToApplyCondition, ConditionalOperators conditionalOperator,
			Collection<String> valuesToTest, boolean useBindValues, boolean useLiteralExpression) {
		// Only 'in', 'not in', 'between' and 'not between' are accepted here; any other operator
		// is rejected after the prefix is built, and nothing is recorded in that case.
		final String conditionalOperatorAsStr = conditionalOperator.getValue();
		// The estimate covers the expression, the operator and two spaces; the value part is not
		// counted, so the builder grows as values are appended.
		int charUsageEstimate = exprToApplyCondition.length() + conditionalOperatorAsStr.length() + 2;
		StringBuilder conditionBuilder = new StringBuilder(charUsageEstimate).append(exprToApplyCondition).append(
				" ").append(conditionalOperatorAsStr);
		boolean isFirst = true;

		// For 'in' and 'not in', an empty collection without a literal expression yields "expr in
		// ()", with no values and no bind values added.
		if(conditionalOperator == ConditionalOperators.In || conditionalOperator == ConditionalOperators.NotIn) {
			conditionBuilder.append(" (");

			//if using literal expression, add the expression directly and ignore the rest
			if(useLiteralExpression) {
				//only one value should've been specified
				if(valuesToTest.size() != 1) {
					throw new IllegalArgumentException("Only one expression value can be specified for '" +
							conditionalOperator.name() + "' operator when using a literal expression");
				}
				//there should only be one value at this point
				Iterator<String> iterator = valuesToTest.iterator();
				if(iterator.hasNext()) {
					conditionBuilder.append(iterator.next());
				}

			} else {
				for(String valueToTest : valuesToTest) {
					if(isFirst) {
						isFirst = false;
					} else {
						conditionBuilder.append(", ");
					}

					if(useBindValues) {
						// Each placeholder is written with a leading space, so two bind values
						// give "expr in ( ?,  ?)". Bind values are kept in the same order as their
						// placeholders.
						conditionBuilder.append(" ?");
						_bindValues.add(valueToTest);
					} else {
						// Plain values are wrapped in single quotes, with any single quotes inside
						// them doubled.
						conditionBuilder.append("'").append(escapeQuotes(valueToTest)).append("'");
					}
				}
			}

			conditionBuilder.append(")");
		} else if(conditionalOperator == ConditionalOperators.Between ||
				conditionalOperator == ConditionalOperators.NotBetween) {
			//should have only two values in the list at this point
			if(valuesToTest.size() != 2) {
				throw new IllegalArgumentException("Only two expression values can be specified for '" +
						conditionalOperator.name() + "' operator");
			}

			// Bind values take precedence here, so useLiteralExpression is ignored when both flags
			// are set.
			if(useBindValues) {
				conditionBuilder.append(" ? and ?");
				// The two bind values are added in lower-then-upper order, which matches the order
				// of the two placeholders.
				_bindValues.addAll(valuesToTest);
			} else {
				conditionBuilder.append(" ");

				for(String valueToTest : valuesToTest) {
					if(isFirst) {
						isFirst = false;
					} else {
						conditionBuilder.append(" and ");
					}

					if (useLiteralExpression) {
						conditionBuilder.append(valueToTest);
					} else {
						conditionBuilder.append("'").append(escapeQuotes(valueToTest)).append("'");
					}
				}
			}
		} else {
			throw new IllegalArgumentException("Invalid condition operator; must be one of 'in', 'not in', 'between', " +
					"or 'not between'");
		}


		// A condition is recorded only after it has been fully built. A call that throws adds no
		// condition, though bind values added by an 'in' call that did not throw stay in place.
		_conditions.add(conditionBuilder.toString());
		return this;
	}

	/**
	 * Add a condition that uses a bind value to join the expression and value (e.g. {@code foo LIKE ?}).
	 *
	 * @param exprToApplyCondition The expression to apply the condition to.
	 * @param conditionalOperator The conditional operator used to compare the expression to the value.
	 * @param bindValue The value add to the list of bind values (e.g. {@code bar} to be used with {@code foo LIKE ?}).
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addConditionUsingBindValue(String exprToApplyCondition,
			ConditionalOperators conditionalOperator, String bindValue) {
		_conditions.add(exprToApplyCondition + " " + conditionalOperator.getValue() + " ?");
		// The order of bind values must match the order of the '?' placeholders in the rendered
		// conditions. This call appends to the end, so calls must be made in the order the
		// conditions are written.
		_bindValues.add(bindValue);
		return this;
	}

	/**
	 * Adds a set of conditions that contain bind values (e.g. {@code foo == ? and bar == ?}).
	 *
	 * @param conditionExpr The condition with bind values to add.
	 * @param bindValues The list of values that should be bound to the expression.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addConditionUsingBindValues(String conditionExpr, Collection<String> bindValues) {
		_conditions.add(conditionExpr);
		// A null collection is treated as having no bind values, but the condition is still added.
		if(bindValues != null) {
			_bindValues.addAll(bindValues);
		}
		return this;
	}

	/**
	 * Add a condition that uses a literal expression to join the expression and value (e.g. {@code foo = bar}).
	 *
	 * @param exprToApplyCondition The expression to apply the condition to.
	 * @param conditionalOperator The conditional operator used to compare the expression to the value.
	 * @param literalExpr The literal expression add (e.g. {@code bar} to be used with {@code foo = bar}).
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addConditionUsingLiteralValue(String exprToApplyCondition,
			ConditionalOperators conditionalOperator, String literalExpr) {
		_conditions.add(exprToApplyCondition + " " + conditionalOperator.getValue() + " " + literalExpr);
		return this;
	}

	/**
	 * Adds the WHERE/HAVING/ON expressions from another builder.
	 *
	 * @param builder The builder whose conditions and bind values should be added.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addConditionsFromBuilder(ConditionalClauseBuilder builder) {
		// The other builder's conditions are joined with that builder's own operator and wrapped
		// in parentheses, so they form one nested group. If that builder is empty, an empty string
		// is added as a condition.
		_conditions.add(builder.toString());
		// The other builder's bind values are copied at the time of the call, so later changes to
		// that builder are not carried over.
		_bindValues.addAll(builder.getBindValues());
		return this;
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression1 IN (value1, value2)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param valuesToJoin The values to be used in the IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addInCondition(String exprToApplyCondition, String... valuesToJoin) {
		return addInCondition(exprToApplyCondition, Arrays.asList(valuesToJoin));
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression1 IN (value1, value2)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param valuesToJoin The values to be used in the IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addInCondition(String exprToApplyCondition, Collection<String> valuesToJoin) {
		return addCondition(exprToApplyCondition, ConditionalOperators.In, valuesToJoin, false, false);
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression1 IN (?, ?)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param bindValuesToJoin The bind values to be used in the IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addInConditionUsingBindValues(String exprToApplyCondition,
			String... bindValuesToJoin) {
		return addInConditionUsingBindValues(exprToApplyCondition, Arrays.asList(bindValuesToJoin));
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression1 IN (?, ?)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param bindValuesToJoin The bind values to be used in the IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addInConditionUsingBindValues(String exprToApplyCondition,
			Collection<String> bindValuesToJoin) {
		return addCondition(exprToApplyCondition, ConditionalOperators.In, bindValuesToJoin, true, false);
	}

	/**
	 * Adds a condition, using a join to a passed expression (i.e. expression IN (literalExpression)), ensuring not to
	 * surround the expression with single quotes.
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param literalExpr The literal expression used join with.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addInConditionUsingLiteralExpression(String exprToApplyCondition,
			String literalExpr) {
		return addCondition(exprToApplyCondition,  ConditionalOperators.In, Collections.singletonList(literalExpr),
				false, true);
	}

	/**
	 * Adds a 'not between' criterion to the expression.
	 *
	 * @param exprToApplyCondition The expression to test with the between condition.
	 * @param value1 Value to compare to the expression; inclusive (i.e. 'expression' >= 'value1').
	 * @param value2 Value to compare to the expression; inclusive (i.e. 'expression' <= 'value2').
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotBetweenCondition(String exprToApplyCondition, String value1, String value2) {
		return addCondition(exprToApplyCondition, ConditionalOperators.NotBetween, Arrays.asList(value1, value2), false,
				false);
	}

	/**
	 * Adds a 'not between' criterion to the expression using a bind value.
	 *
	 * @param exprToApplyCondition The expression to test with the between condition.
	 * @param value1 Value to compare to the expression; inclusive (i.e. 'expression' >= 'value1').
	 * @param value2 Value to compare to the expression; inclusive (i.e. 'expression' <= 'value2').
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotBetweenConditionUsingBindValues(String exprToApplyCondition, String value1,
			String value2) {
		return addCondition(exprToApplyCondition, ConditionalOperators.NotBetween, Arrays.asList(value1, value2), true,
				false);
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression NOT IN (value1, value2)).
	 *
	 * @param exprToApplyCondition The expression to apply the NOT IN condition to.
	 * @param valuesToJoin The values to be used in the NOT IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotInCondition(String exprToApplyCondition, String... valuesToJoin) {
		return addNotInCondition(exprToApplyCondition, Arrays.asList(valuesToJoin));
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression NOT IN (value1, value2)).
	 *
	 * @param exprToApplyCondition The expression to apply the NOT IN condition to.
	 * @param valuesToJoin The values to be used in the NOT IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotInCondition(String exprToApplyCondition, Collection<String> valuesToJoin) {
		return addCondition(exprToApplyCondition, ConditionalOperators.NotIn, valuesToJoin, false, false);
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression NOT IN (?, ?)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param bindValuesToJoin The bind values to be used in the NOT IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotInConditionWithUsingBindValues(String exprToApplyCondition,
			String... bindValuesToJoin) {
		return addNotInConditionWithUsingBindValues(exprToApplyCondition, Arrays.asList(bindValuesToJoin));
	}

	/**
	 * Adds a condition, using a join to a set of passed values (i.e. expression NOT IN (?, ?)).
	 *
	 * @param exprToApplyCondition The expression to apply the IN condition to.
	 * @param bindValuesToJoin The bind values to be used in the NOT IN join.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotInConditionWithUsingBindValues(String exprToApplyCondition,
			Collection<String> bindValuesToJoin) {
		return addCondition(exprToApplyCondition, ConditionalOperators.NotIn, bindValuesToJoin, true, false);
	}

	/**
	 * Adds a condition, using a join to a passed expression (i.e. expression NOT IN (literalExpression)), ensuring not
	 * to surround the expression with single quotes.
	 *
	 * @param exprToApplyCondition The expression to apply the NOT IN condition to.
	 * @param literalExpr The literal expression used join with.
	 * @return The conditional clause builder that was updated.
	 */
	public ConditionalClauseBuilder addNotInConditionWithUsingExpressionLiteral(String exprToApplyCondition,
			String literalExpr) {
		// The bind-values flag is also passed here, but for 'not in' the literal expression takes
		// precedence, so no bind value is added.
		return addCondition(exprToApplyCondition, ConditionalOperators.NotIn, Collections.singletonList(literalExpr),
				true, true);
	}

	/**
	 * Adds the where expressions to a string builder, surrounded by parentheses.
	 *
	 * @param builder The string builder to which the where expressions should be added.
	 */
	public void appendToStringBuilder(StringBuilder builder) {
		// With no conditions nothing is appended at all, not even the parentheses.
		if(_conditions.size() > 0) {
			final String joinText = " " + _conditionsJoinOperator.getValue() + " ";
			boolean isFirst = true;

			builder.append("(");

			//add all the conditions that have been added to the builder
			for (String condition : _conditions) {
				if (isFirst) {
					isFirst = false;
				} else {
					builder.append(joinText);
				}

				builder.append(condition);
			}

			builder.append(")");
		}
	}

	/**
	 * Gets the list of bind values that are associated with the conditional clause.
	 *
	 * @return The list of bind values that are associated with the conditional clause.
	 */
	public List<String> getBindValues() {
		// The live list is returned, so changes made by the caller affect this builder.
		return _bindValues;
	}

	/**
	 * Gets the array of bind values that are associated with the conditional clause.
	 *
	 * @return The array of bind values that are associated with the conditional clause.
	 */
	public String[] getBindValuesAsArray() {
		String[] bindValuesAsArray = new String[_bindValues.size()];
		return _bindValues.toArray(bindValuesAsArray);
	}

	/**
	 * Gets the list of conditions that have been added to the builder.
	 *
	 * @return The list of conditions that have  been added to the builder.
	 */
	public List<String> getConditions() {
		// The live list is returned, so strings added here by a caller are rendered as conditions.
		return _conditions;
	}

	/**
	 * Gets the operator that is used to join the conditions of the builder.
	 *
	 * @return The operator used to join the conditions of the builder.
	 */
	public BooleanOperators getConditionsJoinOperator() {
		return _conditionsJoinOperator;
	}

	/**
	 * Builds a valid SQL conditional expression from the conditional clause builder.
	 *
	 * @return The conditional where expression from the conditions that were added to the builder; or an empty string
	 * if no conditions were added.
	 */
	@Override
	public String toString() {
		String sql = "";

		if(_conditions.size() > 0) {
			//join the conditions using the specified join operator
			final String joinText = " " + _conditionsJoinOperator.getValue() + " ";
			//2 characters for the surrounding parentheses
			int charUsageEstimate = 2;

			for (String condition : _conditions) {
				charUsageEstimate += condition.length();
			}

			charUsageEstimate += joinText.length() * (_conditions.size() - 1);
			StringBuilder sqlBuilder = new StringBuilder(charUsageEstimate);
			appendToStringBuilder(sqlBuilder);
			sql = sqlBuilder.toString();
		}

		return sql;
	}
	//endregion //Public Methods

	/**
	 * Doubles any single quotes in a value so it can be placed inside a quoted SQL string literal.
	 *
	 * @param value The value to process; may be null.
	 * @return The value with single quotes doubled, or null if the value was null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
