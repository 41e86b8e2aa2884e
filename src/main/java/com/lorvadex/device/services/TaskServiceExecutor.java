package com.lorvadex.device.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvadex.device.tasks.BackgroundTask;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.exceptions.IExceptionHandler;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.CascadingCancellationToken;
import com.lorvadex.utilities.tasks.ITaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskStartedEventArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs queued tasks in the background, at most _maxConcurrentTasks at a time, and finishes once
 * the queue is empty and no started task is still running. Both queue and list are guarded by
 * _tasksLock.
 */
public class TaskServiceExecutor<TStatus, TProgress, TResult> extends BackgroundTask<Context, Void, Void, Void> {
    // region Constants
    public static final int DEFAULT_MAX_CONCURRENT_TASKS = 1;
    // endregion

    // region Protected Member Variables
    protected CascadingCancellationToken _serviceCancellationToken;
    protected final Object _tasksLock = new Object();
    /**
     * Pending items in priority order; an item leaves this queue when the run loop polls it, while
     * its task stays in _tasks until it completes, fails or is canceled.
     */
    protected final PriorityQueue<TaskServiceQueueItem<TStatus, TProgress, TResult>> _taskQueue;
    /**
     * Every enqueued task not yet finished, whether still queued or running; containsTask and
     * cancelTasks search this list by uid.
     */
    protected final ArrayList<Task<Void, TStatus, TProgress, TResult>> _tasks;

    /**
     * Held by run while it evaluates its loop condition, so execute cannot reset the executor
     * between that check and the decision to finish.
     */
    protected final ReentrantLock _waitLock;

    protected int _maxConcurrentTasks = DEFAULT_MAX_CONCURRENT_TASKS;

    /**
     * Read by run and written by continuation threads; volatile gives visibility, and the
     * decrement in the continuation and the increment in run are both made under the run's sleep monitor.
     */
    protected volatile int _tasksInProgressCount;

    /**
     * Set once run has left its loop, so execute knows the current run is ending and will pick up
     * no more queued tasks.
     */
    protected volatile boolean _isFinishingOrFinished;

    // endregion

    protected void initialize() {
        // whenever a task fails, is cancelled, or completes successfully we are going to remove it, which will cause this executor
        // to finish (since there are no more tasks), so we have to recreate the cancellation token every time
        this._serviceCancellationToken = new CascadingCancellationToken();
        synchronized (this._tasksLock) {
            for (Task<Void, TStatus, TProgress, TResult> task : this._tasks) {
                this._serviceCancellationToken.add(task.getCancellationToken());
            }
        }
    }

    /**
     * Makes the executor accept another execution and swaps in a fresh cancellation token, because
     * the previous token may already have been canceled.
     */
    protected void reset() {
        // reset the task so that it will accept another execution request
        this.restartTask();

        // initialize the service
        this.initialize();
    }

    public TaskServiceExecutor() {
        super();

        this._tasks = new ArrayList<>();
        this._taskQueue = new PriorityQueue<>();
        this._waitLock = new ReentrantLock();
        this._tasksInProgressCount = 0;
        this._isFinishingOrFinished = false;

        // initialize the service
        this.initialize();
    }

    public int getMaxConcurrentTasks() {
        return this._maxConcurrentTasks;
    }

    public void setMaxConcurrentTasks(int value) {
        this._maxConcurrentTasks = value;
    }

    public int getTaskCount() {
        synchronized (this._tasksLock) {
            return this._tasks.size();
        }
    }

    public int getQueueCount() {
        synchronized (this._tasksLock) {
            return this._taskQueue.size();
        }
    }

    public List<Task<Void, TStatus, TProgress, TResult>> getTasks() {
        synchronized (this._tasksLock) {
            return new ArrayList<>(this._tasks);
        }
    }

    public List<TaskServiceQueueItem<TStatus, TProgress, TResult>> getQueuedItems() {
        synchronized (this._tasksLock) {
            return new ArrayList<>(this._taskQueue);
        }
    }

    public boolean containsTask(String uid) {
        synchronized (this._tasksLock) {
            for (Task<Void, TStatus, TProgress, TResult> task : this._tasks) {
                if (task.getUid().equals(uid)) {
                    return true;
                }
            }
        }

        // A null uid argument returns false while a task uid is compared with equals; no lock is
        // held for this return.
        return false;
    }

    @Override
    protected Void run(Context... contexts) throws Exception {
        try {
            this._isFinishingOrFinished = false;
            // A missing or empty argument leaves context null, and tasks still run but no
            // broadcasts are sent.
            Context context = contexts != null && contexts.length > 0 ? contexts[0] : null;
            // Each run has its own monitor; a finishing task notifies it so the loop wakes before
            // the one second timeout.
            final Object sleepLock = new Object();

            this._waitLock.lock();

            // so we can watch running tasks and enqueue
            while (!this._serviceCancellationToken.isCancellationPending() &&
                    (this.getQueueCount() > 0 || this._tasksInProgressCount > 0)) {
                // Released while slots are filled and while sleeping, so execute and enqueue do
                // not block for the whole run.
                this._waitLock.unlock();

                // try to fill all slots first
                int i = this._tasksInProgressCount;
                // Fills only the free slots. With a max of 2 and 1 running, at most one item is
                // polled on this pass.
                while (i < this._maxConcurrentTasks) {
                    if (this._serviceCancellationToken.isCancellationPending()) {
                        break;
                    }

                    try {
                        Task<Void, TStatus, TProgress, TResult> task;
                        synchronized (this._tasksLock) {
                            TaskServiceQueueItem<TStatus, TProgress, TResult> queueItem = this._taskQueue.poll();

                            if (queueItem == null) {
                                break;
                            }

                            task = queueItem.getTask();
                        }

                        if (this._serviceCancellationToken.isCancellationPending()) {
                            break;
                        }

                        // Stale items, whether canceled, already started or unavailable, are
                        // dropped from the queue; they still use up one pass of i but are never
                        // counted as in progress.
                        if (task != null && (task.isPending() && !task.isCancellationPending() && task.isAvailableForExecution())) {
                            final Context finalContext = context;
                            final Task<Void, TStatus, TProgress, TResult> finalTask = task;

                            // this function will send a broadcast if the context is valid
                            final Action1<String> sendBroadcastAction = new Action1<String>() {
                                @Override
                                public void invoke(String broadcastCode) {
                                    try {
                                        if (finalContext != null) {
                                            Intent broadcastIntent = new Intent(broadcastCode);
                                            broadcastIntent.putExtra("task_id", finalTask.getUid());
                                            LocalBroadcastManager.getInstance(finalContext)
                                                    .sendBroadcast(
                                                            broadcastIntent
                                                    );
                                        }
                                    } catch (Exception ex) {
                                        TaskServiceExecutor.this.onException(ex);
                                    }
                                }
                            };

                            // we detect the started state through a listener rather than a continuation
                            // so that we don't delay execution of the task as a continuation would
                            // so all the created listener does is detect when the state goes from "starting"
                            // to "started" and when it does, raise a message to everyone with the associated
                            // information
                            final ITaskListener taskListener = new BasicTaskListener<TStatus, TProgress, TResult>() {
                                @Override
                                public void onTaskStarted(Task<?, TStatus, TProgress, TResult> task, TaskStartedEventArgs eventArgs) {
                                    // Fires from the task's own state change, so the start
                                    // broadcast is not held back by continuation scheduling.
                                    sendBroadcastAction.invoke("com.lorvadex.device.services.task_service.broadcasts.TASK_STARTED");
                                }
                            };

                            // this continuation will remove the task we are starting when it completes on success
                            // or failure
                            task.addContinuation(new Task<Task<Void, TStatus, TProgress, TResult>, Void, Void, Void>() {
                                @Override
                                protected Void run(Task<Void, TStatus, TProgress, TResult>... tasks) throws Exception {
                                    // Detaches the listener so a finished task keeps no reference
                                    // back to this run.
                                    finalTask.removeListener(taskListener);

                                    switch (finalTask.getExecutionStatus()) {
                                        case Completed:
                                        case Canceled:
                                        case Failed:
                                            try {
                                                synchronized (_tasksLock) {
                                                    _tasks.remove(finalTask);
                                                }

                                                synchronized (sleepLock) {
                                                    try {
                                                        _tasksInProgressCount--;

                                                        // Without this, canceling the service later would
                                                        // cascade into a task that has already finished.
                                                        _serviceCancellationToken.remove(finalTask.getCancellationToken());

                                                        // send appropriate broadcasts
                                                        switch (finalTask.getExecutionStatus()) {
                                                            case Completed:
                                                                sendBroadcastAction.invoke("com.lorvadex.device.services.task_service.broadcasts.TASK_COMPLETED");
                                                                break;

                                                            case Failed:
                                                                sendBroadcastAction.invoke("com.lorvadex.device.services.task_service.broadcasts.TASK_FAILED");
                                                                break;

                                                            case Canceled:
                                                                sendBroadcastAction.invoke("com.lorvadex.device.services.task_service.broadcasts.TASK_CANCELED");
                                                                break;
                                                        }
                                                    } finally {
                                                        // notify anything waiting for a slot to open up
                                                        sleepLock.notifyAll();
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                onException(ex);
                                            }
                                            break;
                                    }

                                    return null;
                                }
                            });

                            // attach this listener before starting
                            task.addListener(taskListener);
                            // The listener and continuation are attached before execution so that
                            // a fast task cannot start or finish unobserved.
                            task.executeAsynchronously();

                            // increment only if successfully started
                            synchronized (sleepLock) {
                                this._tasksInProgressCount++;
                            }
                        } else if (task != null) {
                            synchronized (this._tasksLock) {
                                this._tasks.remove(task);
                            }
                        }
                    } catch (Exception ex) {
                        this.onException(ex);
                    } finally {
                        i++;
                    }
                }

                // done trying to fill slots, so wait a little while to see if a running
                // task notifies us that a slot has opened up
                if (this._serviceCancellationToken.isCancellationPending()) {
                    break;
                }

                synchronized (sleepLock) {
                    // sleep for 1 second, but when a thread is done with execution, it should notify
                    // all threads that a slot has opened up and another can begin
                    sleepLock.wait(1000);
                }

                // do this again so we don't infinitely loop
                this._waitLock.lock();
            }
        } catch (Exception ex) {
            onException(ex);
        } finally {
            try {
                this._isFinishingOrFinished = true;

                // Reached with the lock held when the loop exits normally; if an exception was
                // thrown while the lock was released, unlock throws and that is routed to
                // onException.
                this._waitLock.unlock();
            } catch (Exception ex) {
                onException(ex);
            }
        }

        return null;
    }

    @Override
    public void cancel() {
        // Also cancels the service token, which cascades to every task still registered with it.
        super.cancel();

        CascadingCancellationToken token = this._serviceCancellationToken;
        if (token != null) {
            token.cancel();
        }
    }

    public void cancelTask(String taskId) {
        this.cancelTasks(new String[]{taskId});
    }

    public void cancelTasks(String[] taskIds) {
        synchronized (this._tasksLock) {
            // A uid that matches no task is ignored, and each id cancels only the first matching
            // task.
            for (String taskId : taskIds) {
                for (Task<Void, TStatus, TProgress, TResult> task : this._tasks) {
                    if (task.getUid().equals(taskId)) {
                        task.cancel();
                        break;
                    }
                }
            }
        }
    }

    public boolean enqueue(Task<Void, TStatus, TProgress, TResult> task) {
        return this.enqueue(task, TaskPriorities.Normal);
    }

    public boolean enqueue(Task<Void, TStatus, TProgress, TResult> task, TaskPriorities priority) {
        if (task == null) {
            return false;
        }

        synchronized (this._tasksLock) {
            // Duplicate uids are rejected; this also covers tasks that are already running and
            // have left the queue.
            if (this.containsTask(task.getUid())) {
                return false;
            }

            // The non-short-circuit & makes both adds run; the token is registered only if both
            // report success.
            boolean succeeded = this._taskQueue.add(new TaskServiceQueueItem<>(task, priority)) &
                    this._tasks.add(task);

            if (succeeded) {
                this._serviceCancellationToken.add(task.getCancellationToken());
            }

            return succeeded;
        }
    }

    @Override
    public BackgroundTask<Context, Void, Void, Void> execute(Context... params) {
        // place this code in its own task, particularly to handle the case where the
        // service is in the process of finishing up (i.e. executing "run"), but all
        // the other tasks have been started and we have threads waiting, so acquiring
        // the lock here would block the calling thread, so we are executing this in
        // the background to prevent that kind of behavior
        new BackgroundTask<Context, Void, Void, Void>() {
            @Override
            protected Void run(Context... contexts) throws Exception {
                try {
                    // we use a lock here since additional calls to execute may occur
                    // while we are storing the old tasks
                    _waitLock.lock();

                    // examine whether we are in a used state versus an unused state
                    switch (TaskServiceExecutor.this._executionStatus) {
                        case Canceled:
                        case Completed:
                        case Failed:
                        // The executor is idle or finished, so it is reset and restarted directly.
                        case Pending:
                            // this is a fresh, open task, therefore we can just execute
                            TaskServiceExecutor.this.reset();

                            // do not call execute here otherwise recursive behavior will start
                            TaskServiceExecutor.super.executeAsynchronously(params);
                            break;

                        case Canceling: // what we do in here should be rare (at most very few calls)
                        case Completing:
                        case Started:
                        case Starting:
                            // The run loop has exited but the state has not yet changed. Polls up
                            // to 5 times at 500 ms, about 2.5 s, releasing the lock each time,
                            // until the state becomes available or the queue empties.
                            if (_isFinishingOrFinished) {
                                // we are in the finishing phase of the other task, so go ahead and
                                // sleep a couple times until we are not in a finishing state, or the
                                // queue is empty, whichever comes first. we decrease risk of deadlock
                                // by explicitly giving up the lock during each sleep
                                for (int i = 0; i < 5 &&
                                        !TaskServiceExecutor.this.isAvailableForExecution() && // when we become available we know that changing our state from
                                        // Available to Pending via super.execute will release the
                                        // waiting task and mark it as completed so, we can avoid its
                                        // cleanup via this change/breakdown of the lock
                                        getQueueCount() > 0; i++) { // only sleep if there are more tasks to be executed, otherwise
                                    // we just exit
                                    try {
                                        // just in case another thread joins us, let them complete first
                                        _waitLock.unlock();
                                        Thread.sleep(500);
                                    } catch (InterruptedException intEx) {
                                        intEx.printStackTrace();
                                    } finally {
                                        // acquire the lock again
                                        _waitLock.lock();
                                    }
                                }
                            }

                            // here only one thread should progress, however we will ensure that this is the case
                            if (!_waitLock.isHeldByCurrentThread()) {
                                // Defensive: if the finally block's relock failed, the lock is
                                // taken here so the unlock below stays balanced.
                                _waitLock.lock();
                            }

                            // still in finishing phase... well then we are just going to wait for the tasks
                            // to complete as they may be in the finishing phase, but still have not quite
                            // finished yet... so we await results and then restart the task
                            if (TaskServiceExecutor.this.isAvailableForExecution() && getQueueCount() > 0) {
                                TaskServiceExecutor.this.awaitResult(5, TimeUnit.SECONDS);

                                TaskServiceExecutor.this.reset();

                                // do not call execute here otherwise recursive behavior will start
                                TaskServiceExecutor.super.executeAsynchronously(params);
                            }

                            // here we are the only one in the execution portion
                            break;

                        default:
                            // do nothing
                            break;
                    }
                } finally {
                    _waitLock.unlock();
                }
                return null;
            }
        }.setExceptionHandler(new IExceptionHandler() {
            @Override
            public void onException(Throwable exception) {
                TaskServiceExecutor.this.onException(exception);
            }
        }).execute();

        return this;
    }
}
