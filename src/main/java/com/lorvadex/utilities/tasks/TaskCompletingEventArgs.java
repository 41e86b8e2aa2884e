package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for completing events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskCompletingEventArgs extends TaskEventArgs {
    /**
     * Relies on the implicit base constructor, so the uid is a random UUID.
     */
    public TaskCompletingEventArgs() {
    }

    /**
     * Overwrites the random UUID from the base constructor with the given uid, even when uid is
     * null.
     */
    public TaskCompletingEventArgs(String uid) {
        super();
        _taskUid = uid;
    }
}
