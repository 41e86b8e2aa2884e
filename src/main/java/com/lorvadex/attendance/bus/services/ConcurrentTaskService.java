/*
 * Gives the app a task service that runs queued tasks in parallel, up to five at once. The static
 * methods let callers cancel or enqueue without holding a service instance: each fills in the
 * application context from App and this class, then hands off to the matching static in
 * TaskService. The instance side sets the executor limit, logs failures and accepts every intent
 * it is handed.
 */
package com.lorvadex.attendance.bus.services;

import android.content.Intent;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.device.services.TaskService;
import com.lorvadex.utilities.tasks.Task;

/**
 * Service that runs tasks concurrently.
 */
public class ConcurrentTaskService extends TaskService {

    //----------------------------------------------------------------------------------------//
    //------//
    //CONSTANTS
    //------//
    //----------------------------------------------------------------------------------------//

    public static final String TAG = "ConcurrentTaskService";

    /**
     * Upper bound on tasks run at the same time; both the constructor and configureService apply
     * it.
     */
    public static final int DEFAULT_MAX_CONCURRENT_TASKS = 5;

    //----------------------------------------------------------------------------------------//
    //------//
    //STATIC FIELDS
    //------//
    //----------------------------------------------------------------------------------------//

    private static final Class SERVICE_INSTANCE_CLASS = ConcurrentTaskService.class;

    //----------------------------------------------------------------------------------------//
    //REGION: CONSTRUCTOR
    //----------------------------------------------------------------------------------------//

    public ConcurrentTaskService() {
        setMaxConcurrentTasks(DEFAULT_MAX_CONCURRENT_TASKS);
    }

    //----------------------------------------------------------------------------------------//
    //REGION: ASYNC METHODS
    //----------------------------------------------------------------------------------------//

    public static void cancelAsync() {
        cancelAsync(App.getContext(), SERVICE_INSTANCE_CLASS);
    }

    public static void cancelTaskAsync(final String taskId) {
        // Wraps the single id in a one-element array so cancelling one task and many tasks share
        // the same path.
        cancelTasksAsync(new String[]{taskId});
    }

    public static void cancelTasksAsync(final String[] ids) {
        cancelTasksAsync(App.getContext(), SERVICE_INSTANCE_CLASS, ids);
    }

    public static <TStatus, TProgress, TResult> void enqueueTaskAsync(final Task<Void, TStatus, TProgress, TResult> task) {
        // Tasks enqueued without a priority get TaskPriorities.Normal.
        enqueueTaskAsync(task, TaskPriorities.Normal);
    }

    public static <TStatus, TProgress, TResult> void enqueueTaskAsync(final Task<Void, TStatus, TProgress, TResult> task, final TaskPriorities priority) {
        enqueueTaskAsync(App.getContext(), SERVICE_INSTANCE_CLASS, task, priority);
    }

    //----------------------------------------------------------------------------------------//
    //REGION: METHODS
    //----------------------------------------------------------------------------------------//

    @Override
    protected void configureService() {
        // Applies the same five-task limit directly to the inherited executor.
        _taskExecutor.setMaxConcurrentTasks(DEFAULT_MAX_CONCURRENT_TASKS);
    }

    @Override
    protected void onException(final Throwable throwable) {
        LogUtility.logError(TAG, throwable);
    }

    @Override
    protected boolean onHandleIntent(final Intent i) {
        // Returns true for every intent without reading its action or extras, so this class adds
        // no intent-driven behaviour of its own.
        return true;
    }
}
