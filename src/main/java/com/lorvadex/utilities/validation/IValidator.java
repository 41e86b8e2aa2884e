/*
 * Declares a yes-or-no check on a source, with settable data describing success or failure.
 */
package com.lorvadex.utilities.validation;

public interface IValidator<TSource, TResultData> {
	
	public TResultData getErrorData();
	public TResultData getSuccessData();
	
	public boolean isValid(TSource source);
	
	public void setErrorData(TResultData data);
	public void setSuccessData(TResultData data);
}
