package com.lorvadex.utilities.tasks;

import com.lorvadex.utilities.delegates.Action2;
import com.lorvadex.utilities.notifications.SimpleNotifier;

public class TaskNotifier<TStatus, TProgress, TResult>
        extends SimpleNotifier<ITaskListener<TStatus, TProgress, TResult>> {
    /**
     * <p>Task this event notifier is for.</p>
     *
     * @see 	#setTask(Task)
     */
    protected Task<?, TStatus, TProgress, TResult> _task;
    /**
     * <p>Uid of the task this event notifier is for.</p>
     *
     * @see 	#setTask(Task)
     */
    protected String _taskUid;

    /**
     * <p>Factory for creating the task event argument classes in the notifier.</p>
     * <p>Defaults to the base {@link TaskEventArgsFactory}.</p>
     *
     * @see 	#setEventArgsFactory(TaskEventArgsFactory)
     */
    protected TaskEventArgsFactory<TStatus, TProgress, TResult> _eventArgsFactory
            = new TaskEventArgsFactory<TStatus, TProgress, TResult>();
/*  ------------------------------------------------------------------------------------------------------------------------------------
    Constructors
*/
    public TaskNotifier() {
        // Starts with no task. setTask ignores null, so _task and _taskUid stay null until a
        // non-null task is set.
        this(null);
    }
    public TaskNotifier(Task<?, TStatus, TProgress, TResult> task) {
        super();

        // A null task is ignored here, so notifyNewListener sends nothing until a task is set.
        setTask(task);
    }
/*  ------------------------------------------------------------------------------------------------------------------------------------
    Public methods
*/
    /**
     * <p>Notifies listeners that a task has been canceled. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskCanceled() {
        // The uid is the one cached when the task was set. If the task is null, this uid is null.
        notifyTaskCanceled(_eventArgsFactory.newTaskCanceledEventArgs(_taskUid));
    }
    /**
     * <p>Notifies listeners that a task has been canceled and uses the specified
     * event arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the cancel action
     */
    public void notifyTaskCanceled(final TaskCanceledEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskCanceledEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskCanceledEventArgs eventArgs) {
                // Listeners receive the notifier's current _task, not a task taken from eventArgs.
                // If the two uids differ, listeners still see this notifier's task.
                listener.onTaskCanceled(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task has started canceling. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskCanceling() {
        notifyTaskCanceling(_eventArgsFactory.newTaskCancelingEventArgs(_taskUid));
    }
    /**
     * <p>Notifies listeners that a task has started canceling and uses the specified
     * event arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the canceling action
     */
    public void notifyTaskCanceling(final TaskCancelingEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskCancelingEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskCancelingEventArgs eventArgs) {
                listener.onTaskCanceling(_task, eventArgs);
            }
        }, eventArgs);
    }
    /**
     * <p>Notifies listeners that a task has completed. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskCompleted() {
        // Reads the result straight from _task, so this throws NullPointerException when no task
        // has been set.
        notifyTaskCompleted(_eventArgsFactory.newTaskCompletedEventArgs(_taskUid, _task.getResult()));
    }
    /**
     * <p>Notifies listeners that a task has completed using the specified event
     * arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the completed action
     */
    public void notifyTaskCompleted(final TaskCompletedEventArgs<TResult> eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskCompletedEventArgs<TResult>>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskCompletedEventArgs<TResult> eventArgs) {
                listener.onTaskCompleted(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task has started completing. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskCompleting() {
        notifyTaskCompleting(_eventArgsFactory.newTaskCompletingEventArgs(_taskUid));
    }
    /**
     * <p>Notifies listeners that a task has started completing and uses the specified
     * event arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the completing action
     */
    public void notifyTaskCompleting(final TaskCompletingEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskCompletingEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskCompletingEventArgs eventArgs) {
                listener.onTaskCompleting(_task, eventArgs);
            }
        }, eventArgs);
    }
    /**
     * <p>Notifies listeners that a task has failed. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskFailed() {
        TaskFailedEventArgs eventArgs =
                _eventArgsFactory.newTaskFailedEventArgs(_taskUid);
        // Copies both the exception and the reason, unlike notifyNewListener, which sends only one
        // of them.
        eventArgs.setException(_task.getFailureException());
        eventArgs.setReason(_task.getFailureReason());

        notifyTaskFailed(eventArgs);
    }
    /**
     * <p>Notifies listeners that a task has failed using the specified event
     * arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the failed action
     */
    public void notifyTaskFailed(final TaskFailedEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskFailedEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskFailedEventArgs eventArgs) {
                listener.onTaskFailed(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task's progress has changed. Event arguments are
     * generated automatically based on the task's current progress.</p>
     */
    public void notifyTaskProgressChanged() {
        // Dereferences _task, so a task must be set before this call.
        notifyTaskProgressChanged(_eventArgsFactory.newTaskProgressChangedEventArgs(_taskUid, _task.getProgress()));
    }
    /**
     * <p>Notifies listeners that a task's progress has changed using the specified event
     * arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the new progress status
     */
    public void notifyTaskProgressChanged(final TaskProgressChangedEventArgs<TProgress> eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskProgressChangedEventArgs<TProgress>>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskProgressChangedEventArgs<TProgress> eventArgs) {
                listener.onTaskProgressChanged(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task has started. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskStarted() {
        notifyTaskStarted(_eventArgsFactory.newTaskStartedEventArgs(_taskUid));
    }
    /**
     * <p>Notifies listeners that a task has started using the specified
     * event arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the start action
     */
    public void notifyTaskStarted(final TaskStartedEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskStartedEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskStartedEventArgs eventArgs) {
                listener.onTaskStarted(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task is starting.
     * Event arguments are generated automatically based on the current task
     * status.</p>
     */
    public void notifyTaskStarting() {
        notifyTaskStarting(_eventArgsFactory.newTaskStartingEventArgs(_taskUid));
    }
    /**
     * <p>Notifies listeners that a task is starting
     * and uses the specified event arguments which package event information
     * about the task.</p>
     *
     * @param   eventArgs   set of event arguments for the starting action
     */
    public void notifyTaskStarting(final TaskStartingEventArgs eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskStartingEventArgs>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskStartingEventArgs eventArgs) {
                listener.onTaskStarting(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * <p>Notifies listeners that a task has changed state. Event arguments are
     * generated automatically based on the current task status.</p>
     */
    public void notifyTaskStatusChanged() {
        // The status is read when the notification is sent, not when it changed, so a status that
        // changes later is reported as the newer value.
        notifyTaskStatusChanged(_eventArgsFactory.newTaskStatusChangedEventArgs(_taskUid, _task.getStatus()));
    }
    /**
     * <p>Notifies listeners that a task has changed state using the specified
     * event arguments which package event information about the task.</p>
     *
     * @param   eventArgs	set of event arguments for the new state
     */
    public void notifyTaskStatusChanged(final TaskStatusChangedEventArgs<TStatus> eventArgs) {
        notifyListeners(new Action2<ITaskListener<TStatus, TProgress, TResult>, TaskStatusChangedEventArgs<TStatus>>() {
            @Override
            public void invoke(ITaskListener<TStatus, TProgress, TResult> listener, TaskStatusChangedEventArgs<TStatus> eventArgs) {
                listener.onTaskStatusChanged(_task, eventArgs);
            }
        }, eventArgs);
    }

    /**
     * Replays only the current state to a newly added listener, so a listener that is added late
     * still learns the outcome. Progress and status-changed events are never replayed. Any state
     * not listed, or a null task, sends nothing.
     */
    @Override
    public void notifyNewListener(ITaskListener<TStatus, TProgress, TResult> eventListener) {
        if (_task != null) {
            switch (_task.getExecutionStatus()) {
                case Canceled:
                    //Notify the task was canceled
                    eventListener.onTaskCanceled(_task,
                            _eventArgsFactory.newTaskCanceledEventArgs(_taskUid));
                    break;
                case Canceling:
                    //Notify the task is being canceled
                    eventListener.onTaskCanceling(_task,
                            _eventArgsFactory.newTaskCancelingEventArgs(_taskUid));
                    break;

                case Completed:
                    //Notify the task was completed
                    eventListener.onTaskCompleted(_task,
                            _eventArgsFactory.newTaskCompletedEventArgs(_taskUid, _task.getResult()));
                    break;
                case Completing:
                    //Notify the task is being completed
                    eventListener.onTaskCompleting(_task,
                            _eventArgsFactory.newTaskCompletingEventArgs(_taskUid));
                    break;

                case Failed:
                    //Notify the task was failed
                    Throwable exception = _task.getFailureException();

                    // An exception takes precedence, so in that case the reason is not passed on
                    // even if one was recorded.
                    if (exception != null) {
                        //Notify the task failed based on the exception
                        eventListener.onTaskFailed(_task,
                                _eventArgsFactory.newTaskFailedEventArgs(_taskUid, exception));
                    }
                    else {
                        String reason = _task.getFailureReason();

                        //Notify the task failed based on the reason
                        eventListener.onTaskFailed(_task,
                                _eventArgsFactory.newTaskFailedEventArgs(_taskUid, reason));
                    }
                    break;
                case Started:
                    //Notify the task was started
                    eventListener.onTaskStarted(_task,
                            _eventArgsFactory.newTaskStartedEventArgs(_taskUid));
                    break;
                case Starting:
                    //Notify the task is being started
                    eventListener.onTaskStarting(_task,
                            _eventArgsFactory.newTaskStartingEventArgs(_taskUid));
                    break;
                // Any other execution status produces no catch-up event.
                default:
                    break;
            }
        }
    }

    /**
     * <p>Sets the task-event-argument factory to use when
     * creating event argument instances.</p>
     *
     * <p>Defaults to the base {@linkplain TaskEventArgsFactory}.</p>
     *
     * @param   eventArgsFactory    event-argument factory to be used when creating event instance
     *                              for the associated task
     *
     * @see     #_eventArgsFactory
     * @see     TaskEventArgsFactory
     */
    public void setEventArgsFactory(TaskEventArgsFactory<TStatus, TProgress, TResult> eventArgsFactory) {
        // A null factory is ignored, so _eventArgsFactory is never null.
        if (eventArgsFactory != null) {
            _eventArgsFactory = eventArgsFactory;
        }
    }
    /**
     * <p>Sets the task to notify events about.</p>
     *
     * @param   task    task to set
     *
     * @see     #_task
     */
    public void setTask(Task<?, TStatus, TProgress, TResult> task) {
        // Null is ignored, so a notifier cannot be detached from its task. The uid is cached, so
        // it stays at the value read here even if the task's uid changes later.
        if (task != null) {
            _task = task;
            _taskUid = _task.getUid();
        }
    }
}
