/*
 * Moves task lifecycle notifications onto the main thread. Each notify method wraps its event
 * args, or an exception, in a small holder, tags it with a message code and queues it on a Handler
 * bound to the main looper, then returns at once. When the main thread handles the message,
 * handleMessage maps the code back to the matching notify method and calls the TaskNotifier
 * version with the unwrapped args, so the base dispatch always runs on the main thread.
 * Notifications sent from one thread are handled in the order they were sent.
 */
package com.lorvadex.device.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCanceledEventArgs;
import com.lorvadex.utilities.tasks.TaskCancelingEventArgs;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskCompletingEventArgs;
import com.lorvadex.utilities.tasks.TaskEventArgs;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskNotifier;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartingEventArgs;
import com.lorvadex.utilities.tasks.TaskStatusChangedEventArgs;

public class MainThreadTaskNotifier<TStatus, TProgress, TResult>
        extends TaskNotifier<TStatus, TProgress, TResult> {

    /**
     * One main looper reference is shared by all instances, whichever thread creates them.
     */
    protected static final Looper _messageLooper;

    static {
        /*
         * Remember:
         *   Looper is not safe (statically) until the main looper has been
         *   established (immediately on app start).
         */
        _messageLooper = Looper.getMainLooper();
    }

    /**
     * Each notifier owns its own handler; because it is built on the main looper, a notifier
     * constructed on a worker thread still delivers every message on the main thread.
     */
    protected final NotificationHandler TASK_HANDLER;

    public MainThreadTaskNotifier() {
        super(null);

        TASK_HANDLER = new NotificationHandler(_messageLooper);
    }

    /**
     * BackgroundTask uses this constructor, passing itself as the task.
     */
    public MainThreadTaskNotifier(Task<?, TStatus, TProgress, TResult> task) {
        super(task);

        TASK_HANDLER = new NotificationHandler(_messageLooper);
    }

    /**
     * The no-argument variants send an empty holder whose args are null; the handler does not read
     * msg.obj for these codes, so only the code matters. Even when called on the main thread,
     * delivery waits for a later looper pass instead of running inline.
     */
    @Override
    public void notifyTaskCanceled() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_CANCELED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    /**
     * The args-bearing variants are final, so subclasses can change only the no-argument ones;
     * each pairs an odd code with its payload type, and that pairing must match the cast in
     * handleMessage or the unwrap fails with ClassCastException.
     */
    @Override
    public final void notifyTaskCanceled(TaskCanceledEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_CANCELED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskCanceling() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_CANCELING,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskCanceling(TaskCancelingEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_CANCELING_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskCompleted() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_COMPLETED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskCompleted(TaskCompletedEventArgs<TResult> eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_COMPLETED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskCompleting() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_COMPLETING,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskCompleting(TaskCompletingEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_COMPLETING_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskFailed() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_FAILED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskFailed(TaskFailedEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_FAILED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskProgressChanged() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_PROGRESS_CHANGED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskProgressChanged(TaskProgressChangedEventArgs<TProgress> eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_PROGRESS_CHANGED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskStarted() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STARTED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskStarted(TaskStartedEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STARTED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskStarting() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STARTING,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskStarting(TaskStartingEventArgs eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STARTING_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    @Override
    public void notifyTaskStatusChanged() {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STATUS_CHANGED,
                new TaskEventArgsMessage()
        ).sendToTarget();
    }

    @Override
    public final void notifyTaskStatusChanged(TaskStatusChangedEventArgs<TStatus> eventArgs) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_STATUS_CHANGED_1,
                new TaskEventArgsMessage(eventArgs)
        ).sendToTarget();
    }

    /**
     * Uses its own holder type with MESSAGE_EXCEPTION; the exception reference itself is queued
     * and handed on unchanged.
     */
    @Override
    public void notifyException(Exception exception) {
        TASK_HANDLER.obtainMessage(
                NotificationHandler.MESSAGE_EXCEPTION,
                new TaskExceptionMessage(exception)
        ).sendToTarget();
    }

    /**
     * Generic carrier that lets one class hold any TaskEventArgs subtype; the type argument is
     * erased at runtime, which is why handleMessage needs unchecked casts. As an inner class, each
     * holder also keeps a reference to its notifier until the message is handled.
     */
    private class TaskEventArgsMessage<TEventArgs extends TaskEventArgs> {
        public final TEventArgs TaskEventArgs;

        public TaskEventArgsMessage() {
            this(null);
        }

        public TaskEventArgsMessage(TEventArgs taskEventArgs) {
            TaskEventArgs = taskEventArgs;
        }
    }

    private class TaskExceptionMessage {
        public final Exception TaskException;

        public TaskExceptionMessage(Exception taskException) {
            TaskException = taskException;
        }
    }

    /**
     * Handler whose handleMessage runs on the looper given to its constructor, which both notifier
     * constructors set to the main looper.
     */
    private class NotificationHandler extends Handler {
        /**
         * Codes come in pairs, the even one for the no-argument call and the next odd one carrying
         * event args; for example MESSAGE_STARTED is 2 and MESSAGE_STARTED_1 is 3.
         * MESSAGE_EXCEPTION (18) stands alone, and the values need only be distinct within this
         * handler.
         */
        public static final int MESSAGE_STARTING = 0;
        public static final int MESSAGE_STARTING_1 = 1;
        public static final int MESSAGE_STARTED = 2;
        public static final int MESSAGE_STARTED_1 = 3;
        public static final int MESSAGE_COMPLETING = 4;
        public static final int MESSAGE_COMPLETING_1 = 5;
        public static final int MESSAGE_COMPLETED = 6;
        public static final int MESSAGE_COMPLETED_1 = 7;
        public static final int MESSAGE_CANCELING = 8;
        public static final int MESSAGE_CANCELING_1 = 9;
        public static final int MESSAGE_CANCELED = 10;
        public static final int MESSAGE_CANCELED_1 = 11;
        public static final int MESSAGE_FAILED = 12;
        public static final int MESSAGE_FAILED_1 = 13;
        public static final int MESSAGE_STATUS_CHANGED = 14;
        public static final int MESSAGE_STATUS_CHANGED_1 = 15;
        public static final int MESSAGE_PROGRESS_CHANGED = 16;
        public static final int MESSAGE_PROGRESS_CHANGED_1 = 17;
        public static final int MESSAGE_EXCEPTION = 18;

        public NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")       // TaskEventArgsMessage<TEventArgs extends TaskEventArgs> pattern requires this
        public void handleMessage(Message msg) {
            // Each case calls MainThreadTaskNotifier.super, the TaskNotifier implementation;
            // calling this class's own notify method here would only queue the message again and
            // never reach the base dispatch.
            switch(msg.what) {
                case MESSAGE_CANCELED:
                    MainThreadTaskNotifier.super.notifyTaskCanceled();
                    break;

                case MESSAGE_CANCELED_1:
                    // msg.obj was queued with this code by notifyTaskCanceled(eventArgs), so the
                    // cast to the canceled holder matches what was sent.
                    TaskEventArgsMessage<TaskCanceledEventArgs> canceledEventArgsMessage = (TaskEventArgsMessage<TaskCanceledEventArgs>) msg.obj;
                    TaskCanceledEventArgs canceledEventArgs = canceledEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskCanceled(canceledEventArgs);
                    break;

                case MESSAGE_CANCELING:
                    MainThreadTaskNotifier.super.notifyTaskCanceling();
                    break;

                case MESSAGE_CANCELING_1:
                    TaskEventArgsMessage<TaskCancelingEventArgs> cancelingEventArgsMessage = (TaskEventArgsMessage<TaskCancelingEventArgs>) msg.obj;
                    TaskCancelingEventArgs cancelingEventArgs = cancelingEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskCanceling(cancelingEventArgs);
                    break;

                case MESSAGE_COMPLETED:
                    MainThreadTaskNotifier.super.notifyTaskCompleted();
                    break;

                case MESSAGE_COMPLETED_1:
                    TaskEventArgsMessage<TaskCompletedEventArgs<TResult>> completedEventArgsMessage = (TaskEventArgsMessage<TaskCompletedEventArgs<TResult>>) msg.obj;
                    TaskCompletedEventArgs<TResult> completedEventArgs = completedEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskCompleted(completedEventArgs);
                    break;

                case MESSAGE_COMPLETING:
                    MainThreadTaskNotifier.super.notifyTaskCompleting();
                    break;

                case MESSAGE_COMPLETING_1:
                    TaskEventArgsMessage<TaskCompletingEventArgs> completingEventArgsMessage = (TaskEventArgsMessage<TaskCompletingEventArgs>) msg.obj;
                    TaskCompletingEventArgs completingEventArgs = completingEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskCompleting(completingEventArgs);
                    break;

                case MESSAGE_EXCEPTION:
                    // The exception code carries a TaskExceptionMessage instead of an event-args
                    // holder, so it is unwrapped through a different cast.
                    TaskExceptionMessage taskExceptionMessage = (TaskExceptionMessage) msg.obj;
                    Exception taskException = taskExceptionMessage.TaskException;
                    MainThreadTaskNotifier.super.notifyException(taskException);
                    break;

                case MESSAGE_FAILED:
                    MainThreadTaskNotifier.super.notifyTaskFailed();
                    break;

                case MESSAGE_FAILED_1:
                    TaskEventArgsMessage<TaskFailedEventArgs> failedEventArgsMessage = (TaskEventArgsMessage<TaskFailedEventArgs>) msg.obj;
                    TaskFailedEventArgs failedEventArgs = failedEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskFailed(failedEventArgs);
                    break;

                case MESSAGE_PROGRESS_CHANGED:
                    MainThreadTaskNotifier.super.notifyTaskProgressChanged();
                    break;

                case MESSAGE_PROGRESS_CHANGED_1:
                    TaskEventArgsMessage<TaskProgressChangedEventArgs<TProgress>> changedEventArgsMessage = (TaskEventArgsMessage<TaskProgressChangedEventArgs<TProgress>>) msg.obj;
                    TaskProgressChangedEventArgs<TProgress> changedEventArgs = changedEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskProgressChanged(changedEventArgs);
                    break;

                case MESSAGE_STARTED:
                    MainThreadTaskNotifier.super.notifyTaskStarted();
                    break;

                case MESSAGE_STARTED_1:
                    TaskEventArgsMessage<TaskStartedEventArgs> startedEventArgsMessage = (TaskEventArgsMessage<TaskStartedEventArgs>) msg.obj;
                    TaskStartedEventArgs startedEventArgs = startedEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskStarted(startedEventArgs);
                    break;

                case MESSAGE_STARTING:
                    MainThreadTaskNotifier.super.notifyTaskStarting();
                    break;

                case MESSAGE_STARTING_1:
                    TaskEventArgsMessage<TaskStartingEventArgs> startingEventArgsMessage = (TaskEventArgsMessage<TaskStartingEventArgs>) msg.obj;
                    TaskStartingEventArgs startingEventArgs = startingEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskStarting(startingEventArgs);
                    break;

                case MESSAGE_STATUS_CHANGED:
                    MainThreadTaskNotifier.super.notifyTaskStatusChanged();
                    break;

                case MESSAGE_STATUS_CHANGED_1:
                    TaskEventArgsMessage<TaskStatusChangedEventArgs<TStatus>> statusChangedEventArgsMessage = (TaskEventArgsMessage<TaskStatusChangedEventArgs<TStatus>>) msg.obj;
                    TaskStatusChangedEventArgs<TStatus> statusChangedEventArgs = statusChangedEventArgsMessage.TaskEventArgs;
                    MainThreadTaskNotifier.super.notifyTaskStatusChanged(statusChangedEventArgs);
                    break;

                // Codes outside this table are dropped without any effect, including any what
                // value a subclass might send on its own.
                default:
                    // do nothing
                    break;
            }
        }
    }

}
