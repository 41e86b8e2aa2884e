package com.lorvadex.utilities.tasks;

/**
 * Defines an event that is raised when a Task has been canceled.
 */
public class TaskCanceledEventArgs extends TaskEventArgs
{
	/**
	 * Creates a new instance of TaskCanceledEventArgs.
	 */
	public TaskCanceledEventArgs()
	{
	}

	/**
	 * Creates a new instance of TaskCanceledEventArgs with an associated task uid.
	 * 
	 * @param taskUid
	 *            the uid of the task that initiated this event.
	 */
	public TaskCanceledEventArgs(String taskUid)
	{
		// The uid is stored as given; null is accepted.
		_taskUid = taskUid;
	}
}
