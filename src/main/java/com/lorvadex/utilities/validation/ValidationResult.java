package com.lorvadex.utilities.validation;

/**
 * Holds the outcome of a whole validator chain: the pass flag plus the data from whichever
 * validator decided it.
 */
public class ValidationResult<TResultData> {
	
	/**
	 * Initialize to default values
	 */
	public ValidationResult() {
		// Starts as a failure with no data until the flags are set.
		_result = false;
		_resultData = null;
	}
	
	/**
	 * Initialize with specific result and result data
	 * @param result whether validation passed
	 * @param resultData data describing the validation result
	 */
	public ValidationResult(boolean result, TResultData resultData) {
		_result = result;
		_resultData = resultData;
	}
	
	/**
	 * @return boolean indicating entire validator chain result
	 */
	public boolean getResult() {
		return _result;
	}
	
	/**
	 * @return data representing entire validator chain result
	 */
	public TResultData getResultData() {
		return _resultData;
	}
	
	/**
	 * @param result boolean representing entire validator chain result
	 */
	public void setResult(boolean result) {
		_result = result;
	}
	
	/**
	 * @param data representing entire validator chain result
	 */
	public void setResultData(TResultData data) {
		_resultData = data;
	}
	
	private boolean _result;
	private TResultData _resultData;
}
