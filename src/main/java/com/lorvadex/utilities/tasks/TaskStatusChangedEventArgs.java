package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to represent that an event argument is for a task that has
 * changed state.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskStatusChangedEventArgs<TStatus> extends TaskEventArgs {
/*	------------------------------------------------------------------------------------------------------------------------------------
	Members
*/
    /**
     * <p>The new task state.</p>
     * 
     * @see 	#getStatus()
     * @see 	#setStatus(Object)
     */
	protected TStatus _taskStatus = null;
/*	------------------------------------------------------------------------------------------------------------------------------------
	Constructors
*/
	public TaskStatusChangedEventArgs() {
		super();
	}	
	
	/**
	 * The uid remains the random UUID from the base constructor.
	 */
	public TaskStatusChangedEventArgs(TStatus status) {
		this();

		_taskStatus = status;
	}	
	
	/**
	 * The base constructor's random UUID is replaced by uid, even a null uid.
	 */
	public TaskStatusChangedEventArgs(String uid, TStatus status) {
		this(status);

		_taskUid = uid;
	}
/*	------------------------------------------------------------------------------------------------------------------------------------
	Public methods
*/
	/**
	 * <p>Gets the task status.</p>
	 * 
	 * @return         value of the task status
	 * 
	 * @see #setStatus(Object)
	 */
	public TStatus getStatus( ) {
		return _taskStatus;
	}
	
	/**
	 * <p>Sets the task state.</p>
	 * 
	 * @param           status			the new task state
	 * 
	 * @see            	#getStatus()
	 */
	public void setStatus(TStatus status) {
		_taskStatus = status;
	}
}
