/*
 * Factory for the event argument objects passed to task listener callbacks, with one group of
 * overloads per event kind. Each group has a no-argument overload and one taking a message. The
 * completed, progress and status events add their result, progress or status value, and failure
 * alone offers a reason string or a Throwable.
 */
package com.lorvadex.utilities.tasks;

public interface ITaskEventArgsFactory<TStatus, TProgress, TResult> {
    TaskCanceledEventArgs newTaskCanceledEventArgs();
    TaskCanceledEventArgs newTaskCanceledEventArgs(String message);

    TaskCancelingEventArgs newTaskCancelingEventArgs();
    TaskCancelingEventArgs newTaskCancelingEventArgs(String message);

    /**
     * Completed, progress and status args are typed by the factory's type parameters, so their
     * payloads match the listener's generic signatures.
     */
    TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs();
    TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs(TResult result);
    TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs(String message, TResult result);

    TaskCompletingEventArgs newTaskCompletingEventArgs();
    TaskCompletingEventArgs newTaskCompletingEventArgs(String message);

    /**
     * Generic event args, created with at most a message.
     */
    TaskEventArgs newTaskEventArgs();
    TaskEventArgs newTaskEventArgs(String message);

    TaskFailedEventArgs newTaskFailedEventArgs();
    TaskFailedEventArgs newTaskFailedEventArgs(String message);
    TaskFailedEventArgs newTaskFailedEventArgs(String message, String reason);
    TaskFailedEventArgs newTaskFailedEventArgs(String message, Throwable error);

    TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs();
    TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs(TProgress progress);
    TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs(String message, TProgress progress);

    TaskStartedEventArgs newTaskStartedEventArgs();
    TaskStartedEventArgs newTaskStartedEventArgs(String message);

    TaskStartingEventArgs newTaskStartingEventArgs();
    TaskStartingEventArgs newTaskStartingEventArgs(String message);

    TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs();
    TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs(TStatus status);
    TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs(String message, TStatus status);
}
