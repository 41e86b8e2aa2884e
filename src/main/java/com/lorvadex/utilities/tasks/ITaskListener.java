/*
 * Callbacks for each stage of a task's life: starting and started, progress and status changes,
 * completing and completed, canceling and canceled, and failure. Each callback receives the task
 * and typed event args, with progress, status and result typed by the listener's own parameters.
 */
package com.lorvadex.utilities.tasks;

public interface ITaskListener<TStatus, TProgress, TResult> {
    void onTaskCanceled(Task<?,TStatus, TProgress, TResult> task, TaskCanceledEventArgs eventArgs);
    void onTaskCanceling(Task<?,TStatus, TProgress, TResult> task, TaskCancelingEventArgs eventArgs);
    void onTaskCompleted(Task<?,TStatus, TProgress, TResult> task, TaskCompletedEventArgs<TResult> eventArgs);
    void onTaskCompleting(Task<?,TStatus, TProgress, TResult> task, TaskCompletingEventArgs eventArgs);
    void onTaskFailed(Task<?,TStatus, TProgress, TResult> task, TaskFailedEventArgs eventArgs);
    void onTaskProgressChanged(Task<?,TStatus, TProgress, TResult> task, TaskProgressChangedEventArgs<TProgress> eventArgs);
    void onTaskStarted(Task<?,TStatus, TProgress, TResult> task, TaskStartedEventArgs eventArgs);
    void onTaskStarting(Task<?,TStatus, TProgress, TResult> task, TaskStartingEventArgs eventArgs);
    void onTaskStatusChanged(Task<?,TStatus, TProgress, TResult> task, TaskStatusChangedEventArgs<TStatus> eventArgs);
}
