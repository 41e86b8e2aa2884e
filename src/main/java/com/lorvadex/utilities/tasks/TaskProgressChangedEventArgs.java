package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for task progress changed events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskProgressChangedEventArgs<TProgress> extends TaskEventArgs {
/*	------------------------------------------------------------------------------------------------------------------------------------
	Members
*/
    /**
     * <p>The task progress</p>
     * 
     * @see 	#getProgress()
     * @see 	#setProgress(Object)
     */
	protected TProgress _taskProgress;
/*	------------------------------------------------------------------------------------------------------------------------------------
	Constructors
*/
    public TaskProgressChangedEventArgs() {
        // Passes a null uid, so the no-argument and progress-only forms leave getUid() null,
        // unlike the other event types.
        this(null, null);
    }

    public TaskProgressChangedEventArgs(TProgress progress) {
        this(null, progress);
    }

	public TaskProgressChangedEventArgs(String uid, TProgress progress)
	{
		// Uses the uid-taking base constructor, so no random UUID is generated even when uid is
		// null.
		super(uid);

		_taskProgress = progress;
	}	
/*	------------------------------------------------------------------------------------------------------------------------------------
	Public methods
*/
	/**
	 * <p>Gets the task Progress value.</p>
	 * 
	 * @return         task Progress
	 * 
	 * @see            #setProgress(Object)
	 */
	public TProgress getProgress( ) {
		return _taskProgress;
	}
	
	/**
	 * <p>Sets the TaskProgress component.</p>
	 * 
	 * @param           taskProgress			the task progress to set
	 * 
	 * @see            	#getProgress()
	 */
	public void setProgress(TProgress taskProgress) {
		_taskProgress = taskProgress;
	}
}
