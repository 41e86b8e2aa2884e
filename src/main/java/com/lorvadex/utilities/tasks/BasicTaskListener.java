/*
 * No-op implementation of all nine task listener callbacks, so a subclass can override only the
 * events it needs instead of implementing every method.
 */
package com.lorvadex.utilities.tasks;

public class BasicTaskListener<TStatus, TProgress, TResult>
        implements ITaskListener<TStatus, TProgress, TResult> {

    /**
     * The wildcard first type argument lets this listener accept tasks whatever their first type
     * parameter is.
     */
    @Override
    public void onTaskCanceled(Task<?,TStatus, TProgress, TResult> task, TaskCanceledEventArgs eventArgs) {
    }

    @Override
    public void onTaskCanceling(Task<?,TStatus, TProgress, TResult> task, TaskCancelingEventArgs eventArgs) {
    }

    @Override
    public void onTaskCompleted(Task<?,TStatus, TProgress, TResult> task, TaskCompletedEventArgs<TResult> eventArgs) {
    }

    @Override
    public void onTaskCompleting(Task<?,TStatus, TProgress, TResult> task, TaskCompletingEventArgs eventArgs) {
    }

    @Override
    public void onTaskFailed(Task<?,TStatus, TProgress, TResult> task, TaskFailedEventArgs eventArgs) {
    }

    /**
     * Left empty, so progress updates are dropped unless a subclass overrides this.
     */
    @Override
    public void onTaskProgressChanged(Task<?,TStatus, TProgress, TResult> task, TaskProgressChangedEventArgs<TProgress> eventArgs) {
    }

    @Override
    public void onTaskStarted(Task<?,TStatus, TProgress, TResult> task, TaskStartedEventArgs eventArgs) {
    }

    @Override
    public void onTaskStarting(Task<?,TStatus, TProgress, TResult> task, TaskStartingEventArgs eventArgs) {
    }

    @Override
    public void onTaskStatusChanged(Task<?,TStatus, TProgress, TResult> task, TaskStatusChangedEventArgs<TStatus> eventArgs) {
    }
}
