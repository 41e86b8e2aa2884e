package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for starting events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskStartingEventArgs extends TaskEventArgs {
    public TaskStartingEventArgs() {
    }

    /**
     * The random UUID from super() is overwritten by uid, even a null uid.
     */
    public TaskStartingEventArgs(String uid) {
        super();
        _taskUid = uid;
    }
}
