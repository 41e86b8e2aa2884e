package com.lorvadex.utilities.validation;

import java.util.ArrayList;

public class ValidatorList<TSource, TResultData> extends ArrayList<IValidator<? super TSource, TResultData>>  {
	
	/**
	 * Determine whether source object passes all validators in this collection
	 * @param source object to validate
	 * @return error data of the first failing validator, or a successful result if all pass
	 */
	public ValidationResult<TResultData> isValid(TSource source) {
		// Validators run in insertion order and stop at the first failure, so only that
		// validator's error data is reported.
		for (IValidator<? super TSource, TResultData> validator : this) {
			if (!validator.isValid(source)) {
				return new ValidationResult<TResultData>(false, validator.getErrorData());
			}
		}
		
		// Every successful call returns this same instance per list, so changing it changes later
		// successful results.
		return DEFAULT_RESULT;
	}
	
	private static final long serialVersionUID = 4334864801135722044L;
	private final ValidationResult<TResultData> DEFAULT_RESULT = new ValidationResult<TResultData>(true, null);
}
