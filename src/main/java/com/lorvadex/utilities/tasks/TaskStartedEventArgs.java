package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for start events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskStartedEventArgs extends TaskEventArgs {
    public TaskStartedEventArgs() {
    }

    /**
     * The random UUID from super() is overwritten by uid, even a null uid.
     */
    public TaskStartedEventArgs(String uid) {
        super();
        _taskUid = uid;
    }
}
