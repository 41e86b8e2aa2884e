package com.lorvadex.utilities.tasks;

public class TaskCompletedEventArgs<TResult> 
	extends TaskEventArgs {
/*	------------------------------------------------------------------------------------------------------------------------------------
	Members
*/
    /**
     * <p>The task result</p>
     * 
     * @see 	#getResult()
     * @see 	#setResult(Object)
     */
	protected TResult _taskResult = null;
/*	------------------------------------------------------------------------------------------------------------------------------------
	Constructors
*/
	public TaskCompletedEventArgs() {
		super();
	}	
	
	/**
	 * The uid stays the random UUID from the base constructor, so it will not match any task's
	 * uid.
	 */
	public TaskCompletedEventArgs(TResult result) {
		this();

		_taskResult = result;
	}	
	
	/**
	 * Chains through the result constructor and the base constructor, so the random UUID set there
	 * is overwritten by uid, even a null uid.
	 */
	public TaskCompletedEventArgs(String uid, TResult result) {
		this(result);

		_taskUid = uid;
	}	
/*	------------------------------------------------------------------------------------------------------------------------------------
	Public methods
*/
	/**
	 * <p>Gets the task result</p>
	 * 
	 * @return         task result value
	 * 
	 * @see            #setResult(Object)
	 */
	public TResult getResult( ) {
		return _taskResult;
	}
	
	/**
	 * <p>Sets the task result</p>
	 * 
	 * @param          result              the output from the task
	 * 
	 * @see            #getResult()
	 */
	public void setResult(TResult result) {
		_taskResult = result;
	}
}
