package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for failure events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskFailedEventArgs extends TaskEventArgs {
/*	------------------------------------------------------------------------------------------------------------------------------------
	Members
*/
    /**
     * <p>The task failure reason (if not an exception)</p>
     * 
     * @see 	#getReason()
     * @see 	#setReason(String)
     * 
     * @see 	TaskFailedEventArgs#_failureException
     */
	protected String _failureReason;
	
    /**
     * <p>The task failure exception (if not a reason)</p>
     * 
     * @see 	#getException()
     * @see 	#setException(Throwable)
     * 
     * @see 	TaskFailedEventArgs#_failureReason
     */
	protected Throwable _failureException;
/*	------------------------------------------------------------------------------------------------------------------------------------
	Constructors
*/
	public TaskFailedEventArgs() {
		// Both the reason and the exception start as null. At most one is set by a constructor,
		// but the setters allow both to be set.
		super();
	}	
	
	public TaskFailedEventArgs(String uid) {
		this();

		_taskUid = uid;
	}	
	
	/**
	 * The random UUID set by the base constructor is replaced by uid.
	 */
	public TaskFailedEventArgs(String uid, String reason) {
		this();

		_taskUid = uid;
		_failureReason = reason;
	}	
	
	/**
	 * Leaves _failureReason null, so consumers should check both getters.
	 */
	public TaskFailedEventArgs(String uid, Throwable exception) {
		this();

		_taskUid = uid;
		_failureException = exception;
	}	
/*	------------------------------------------------------------------------------------------------------------------------------------
	Public methods
*/
	/**
	 * <p>Gets the failure exception that caused the task to fail.</p>
	 * 
	 * @return         the failure exception
	 * 
	 * @see            #setException(Throwable)
	 * 
	 * @see            #getReason()
	 */
	public Throwable getException() {
		return _failureException;
	}
	
	/**
	 * <p>Gets the reason for the task failure</p>
	 * 
	 * @return         the failure reason
	 * 
	 * @see            #setReason(String)
	 * 
	 * @see            #getException()
	 */
	public String getReason() {
		return _failureReason;
	}
	
	/**
	 * <p>Sets the task failure reason</p>
	 * 
	 * @param           reason			the task failure reason
	 * 
	 * @see				#getReason()
	 * 
	 * @see				#setException(Throwable)
	 */
	public void setReason(String reason) {
		_failureReason = reason;
	}
	
	/**
	 * <p>Sets the failure exception that caused the task to fail.</p>
	 * 
	 * @param           exception			the failure exception
	 * 
	 * @see             #getException()
	 * 
	 * @see             #setReason(String)
	 */
	public void setException(Throwable exception) {
		_failureException = exception;
	}
}
