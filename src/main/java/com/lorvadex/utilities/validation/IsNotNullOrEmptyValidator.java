package com.lorvadex.utilities.validation;

import com.lorvadex.utilities.Objects;

/**
 * Works for any source type; the success and error strings are returned unchanged for a caller to
 * report.
 */
public class IsNotNullOrEmptyValidator<TSource> implements IValidator<TSource, String> {
	
	/**
	 * Initialize default data
	 */
	public IsNotNullOrEmptyValidator() {
		// Both outcomes default to empty strings rather than null.
		_successData = "";
		_errorData = "";
	}
	
	/**
	 * Initialize success and error data with given params
	 * @param successData data to return on success
	 * @param errorData data to return on failure
	 */
	public IsNotNullOrEmptyValidator(String successData, String errorData) {
		_successData = successData;
		_errorData = errorData;
	}
	
	/**
	 * @return string representing failure result
	 */
	@Override
	public String getErrorData() {
		return _errorData;
	}
	
	/**
	 * @return string representing success result
	 */
	@Override
	public String getSuccessData() {
		return _successData;
	}
	
	/**
	 * Determine whether source is not null or empty (if string)
	 * @param source object to evaluate
	 * @return true if source is not null or empty string
	 */
	@Override
	public boolean isValid(TSource source) {
		// The check is delegated entirely to Objects.isNotNullOrEmpty, so what counts as empty is
		// decided there.
		return Objects.isNotNullOrEmpty(source);
	}
	
	/**
	 * @param data string representing failure result
	 */
	@Override
	public void setErrorData(String data) {
		_errorData = data;
	}
	
	/**
	 * @param data string representing success result
	 */
	@Override
	public void setSuccessData(String data) {
		_successData = data;
	}
	
	private String _successData;
	private String _errorData;
}
