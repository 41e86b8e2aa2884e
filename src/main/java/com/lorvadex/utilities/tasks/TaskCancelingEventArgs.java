package com.lorvadex.utilities.tasks;

/**
 * <p>{@linkplain com.lorvadex.utilities.tasks.TaskEventArgs Event
 * class} to package event arguments for canceling events.</p>
 * 
 * @see	TaskEventArgs
 * 
 */
public class TaskCancelingEventArgs extends TaskEventArgs {
    /**
     * The no-argument constructor runs the base constructor, so the uid is a freshly generated
     * random UUID string rather than null.
     */
    public TaskCancelingEventArgs() {
    }

    /**
     * The base constructor first assigns a random UUID, which the given uid then replaces,
     * including when uid is null.
     */
    public TaskCancelingEventArgs(String uid) {
        super();
        _taskUid = uid;
    }
}
