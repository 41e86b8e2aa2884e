/*
 * Binds the generic Task lifecycle to Android. Work runs on a cached thread pool at background
 * priority, and notifications go through a MainThreadTaskNotifier so that they are delivered on
 * the main thread. Subclasses supply run, and each constructor only forwards to the matching
 * superclass constructor.
 */
package com.lorvadex.device.tasks;

import android.os.Process;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.ITaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskEventArgsFactory;
import com.lorvadex.utilities.tasks.TaskNotifier;
import com.lorvadex.utilities.tasks.TaskWorker;

import java.util.concurrent.Executor;

public abstract class BackgroundTask<TParams, TStatus, TProgress, TResult>
        extends Task<TParams, TStatus, TProgress, TResult> {

    public BackgroundTask() {
        super();
    }

    public BackgroundTask(ICancellationToken cancelToken) {
        super(cancelToken);
    }

    public BackgroundTask(Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners) {
        super(listeners);
    }

    public BackgroundTask(Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
                          ICancellationToken cancelToken) {
        super(listeners, cancelToken);
    }

    public BackgroundTask(TaskEventArgsFactory<TStatus, TProgress, TResult> eventArgsFactory) {
        super(eventArgsFactory);
    }

    public BackgroundTask(TaskEventArgsFactory<TStatus, TProgress, TResult> eventArgsFactory,
                          ICancellationToken cancelToken) {
        super(eventArgsFactory, cancelToken);
    }

    public BackgroundTask(Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
                          TaskEventArgsFactory<TStatus, TProgress, TResult> eventArgsFactory) {
        super(listeners, eventArgsFactory);
    }

    public BackgroundTask(Iterable<ITaskListener<TStatus, TProgress, TResult>> listeners,
                          TaskEventArgsFactory<TStatus, TProgress, TResult> eventArgsFactory,
                          ICancellationToken cancelToken) {
        // eventArgsFactory is accepted and passed to the superclass.
        super(listeners, eventArgsFactory, cancelToken);
    }

    @Override
    protected Executor getDefaultExecutor() {
        return DEFAULT_CACHED_THREAD_POOL_EXECUTOR;
    }

    @Override
    protected TaskNotifier<TStatus, TProgress, TResult> getDefaultTaskNotifier() {
        // The notifier is given this task and queues every notification on the main looper before
        // the superclass dispatch runs.
        return new MainThreadTaskNotifier<>(this);
    }

    @Override
    protected TaskWorker<TParams, TResult> getTaskWorker() {
        return new TaskWorker<TParams, TResult>() {
            @Override
            public TResult call() throws Exception {
                // Started is announced from the worker thread before the priority drops and before
                // run begins, so it precedes any exception thrown by run.
                notifyTaskStarted();

                // One-argument setThreadPriority changes the calling pool thread, and pool threads
                // are reused, so the lowered priority stays with that thread for later work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                return run(getParams());
            }
        };
    }

    @Override
    protected void onException(Throwable e) {
        // The throwable is both sent to LogHive and printed to standard error; nothing is rethrown
        // here.
        LogHive.safeLogException(e);
        e.printStackTrace();
    }

}
