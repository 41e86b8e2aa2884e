/*
 * Subclasses TaskService and exposes static helpers that call TaskService's static enqueue and
 * cancel methods, passing the application context and this class, so every request is directed at
 * this service. Exceptions reported through onException are logged, and onHandleIntent returns
 * true without inspecting the intent.
 */
package com.lorvadex.attendance.bus.services;

import android.content.Intent;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.device.services.TaskService;
import com.lorvadex.utilities.tasks.Task;

public class SequentialTaskService extends TaskService {

    public static final String TAG = "SequentialTaskService";

    /**
     * Passed by every helper below so that each request names this service class.
     */
    private static final Class SERVICE_INSTANCE_CLASS = SequentialTaskService.class;

    public SequentialTaskService() {
        super();
    }

    public static void cancelAsync() {
        cancelAsync(App.getContext(), SERVICE_INSTANCE_CLASS);
    }

    /**
     * Wraps the single name in a one-element array and reuses the multi-tag overload.
     */
    public static void cancelTaskAsync(final String name) {
        cancelTasksAsync(new String[]{ name });
    }

    public static void cancelTasksAsync(final String[] tags) {
        cancelTasksAsync(App.getContext(), SERVICE_INSTANCE_CLASS, tags);
    }

    public static <TStatus, TProgress, TResult> void enqueueTaskAsync(
            Task<Void, TStatus, TProgress, TResult> task) {
        // Defaults the priority to Normal.
        enqueueTaskAsync(task, TaskPriorities.Normal);
    }

    public static <TStatus, TProgress, TResult> void enqueueTaskAsync(
                Task<Void, TStatus, TProgress, TResult> task,
                TaskPriorities taskPriority) {
        enqueueTaskAsync(App.getContext(), SERVICE_INSTANCE_CLASS, task, taskPriority);
    }

    @Override
    protected boolean onHandleIntent(Intent intent) {
        return true;
    }

    @Override
    protected void onException(Throwable exception) {
        // Exceptions are only logged under this service's tag.
        LogUtility.logError(TAG, exception);
    }

    @Override
    protected void configureService() {

    }

}
