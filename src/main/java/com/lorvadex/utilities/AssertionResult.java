package com.lorvadex.utilities;

/**
 * Class that contains the logical result of an operation, in a form of an output value and a boolean value. Used
 * commonly when something has to be done in case of the logical truth of the operation result.  
 */
public class AssertionResult<T>
{
	private boolean _assertionResult;
	
	private T _outputValue;

	public AssertionResult()
	{
		// A fresh result reads as failed with no output until setResult(true) is called.
		this(false, null);
	}
	
	public AssertionResult(final boolean assertionResult, final T outputValue) 
	{
		_assertionResult = assertionResult;
		_outputValue = outputValue;
	}
	
	public T getOutputValue() {
		return _outputValue;
	}
	
	public boolean getResult() {
		return _assertionResult;
	}
	
	public void setOutputvalue(T outputValue) {
		_outputValue = outputValue;
	}
	
	public void setResult(boolean assertionResult) {
		_assertionResult = assertionResult;
	}
}
