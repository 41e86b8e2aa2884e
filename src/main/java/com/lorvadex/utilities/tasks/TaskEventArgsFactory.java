/*
 * Builds a fresh event-argument object for each task notification, one pair or set of overloads
 * per event type. It holds no state, so one instance can serve many notifiers. TStatus, TProgress
 * and TResult fix the payload types of the status, progress and completed arguments. TaskNotifier
 * creates one of these by default and calls it with its stored task uid. A different factory can
 * be installed through setEventArgsFactory, which lets a subclass return its own argument types.
 */
package com.lorvadex.utilities.tasks;

/**
 * <p>Factory for creating task event argument classes.</p>
 *
 */
public class TaskEventArgsFactory<TStatus, TProgress, TResult>
        implements ITaskEventArgsFactory<TStatus, TProgress, TResult> {

    @Override
    public TaskCanceledEventArgs newTaskCanceledEventArgs() {
        return new TaskCanceledEventArgs();
    }

    @Override
    public TaskCanceledEventArgs newTaskCanceledEventArgs(String uid) {
        return new TaskCanceledEventArgs(uid);
    }

    /**
     * Constructors without a uid reach TaskEventArgs(), so each such object gets its own random
     * UUID string as uid.
     */
    @Override
    public TaskCancelingEventArgs newTaskCancelingEventArgs() {
        return new TaskCancelingEventArgs();
    }

    /**
     * The uid constructors first run TaskEventArgs(), which generates a UUID, and then overwrite
     * it with the given uid. A null uid therefore stays null. TaskNotifier passes null when no
     * task has been set.
     */
    @Override
    public TaskCancelingEventArgs newTaskCancelingEventArgs(String uid) {
        return new TaskCancelingEventArgs(uid);
    }

    @Override
    public TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs() {
        return new TaskCompletedEventArgs<>();
    }

    /**
     * The chained constructors store the result first and the uid after it. Both may be null.
     */
    @Override
    public TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs(String uid, TResult result) {
        return new TaskCompletedEventArgs<>(uid, result);
    }

    @Override
    public TaskCompletedEventArgs<TResult> newTaskCompletedEventArgs(TResult result) {
        return new TaskCompletedEventArgs<>(result);
    }

    @Override
    public TaskCompletingEventArgs newTaskCompletingEventArgs() {
        return new TaskCompletingEventArgs();
    }

    @Override
    public TaskCompletingEventArgs newTaskCompletingEventArgs(String uid) {
        return new TaskCompletingEventArgs(uid);
    }

    @Override
    public TaskEventArgs newTaskEventArgs() {
        return new TaskEventArgs();
    }

    @Override
    public TaskEventArgs newTaskEventArgs(String uid) {
        return new TaskEventArgs(uid);
    }

    @Override
    public TaskFailedEventArgs newTaskFailedEventArgs() {
        return new TaskFailedEventArgs();
    }

    @Override
    public TaskFailedEventArgs newTaskFailedEventArgs(String uid) {
        return new TaskFailedEventArgs(uid);
    }

    /**
     * Only the reason is filled here; the exception stays null. notifyNewListener uses the
     * exception overload when the task has an exception, and this one otherwise.
     */
    @Override
    public TaskFailedEventArgs newTaskFailedEventArgs(String uid, String reason) {
        return new TaskFailedEventArgs(uid, reason);
    }

    @Override
    public TaskFailedEventArgs newTaskFailedEventArgs(String uid, Throwable exception) {
        return new TaskFailedEventArgs(uid, exception);
    }

    /**
     * This path and the progress-only overload reach super(null), so the uid is null, not a random
     * UUID as in the other no-uid methods.
     */
    @Override
    public TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs() {
        return new TaskProgressChangedEventArgs<>();
    }

    @Override
    public TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs(String uid, TProgress progress) {
        return new TaskProgressChangedEventArgs<>(uid, progress);
    }

    @Override
    public TaskProgressChangedEventArgs<TProgress> newTaskProgressChangedEventArgs(TProgress progress) {
        return new TaskProgressChangedEventArgs<>(progress);
    }

    @Override
    public TaskStartedEventArgs newTaskStartedEventArgs() {
        return new TaskStartedEventArgs();
    }

    @Override
    public TaskStartedEventArgs newTaskStartedEventArgs(String uid) {
        return new TaskStartedEventArgs(uid);
    }

    @Override
    public TaskStartingEventArgs newTaskStartingEventArgs() {
        return new TaskStartingEventArgs();
    }

    @Override
    public TaskStartingEventArgs newTaskStartingEventArgs(String uid) {
        return new TaskStartingEventArgs(uid);
    }

    @Override
    public TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs() {
        return new TaskStatusChangedEventArgs<>();
    }

    @Override
    public TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs(String uid, TStatus status) {
        return new TaskStatusChangedEventArgs<>(uid, status);
    }

    @Override
    public TaskStatusChangedEventArgs<TStatus> newTaskStatusChangedEventArgs(TStatus status) {
        return new TaskStatusChangedEventArgs<>(status);
    }
}
