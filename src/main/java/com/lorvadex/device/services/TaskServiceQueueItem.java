/*
 * Wraps a task with its priority so the executor's PriorityQueue can order pending work; since
 * compareTo ranks by priority value, poll hands out the lowest value first.
 */
package com.lorvadex.device.services;

import com.lorvadex.utilities.tasks.Task;

public class TaskServiceQueueItem<TStatus, TProgress, TResult> implements Comparable<TaskServiceQueueItem> {
    private TaskPriorities _priority;
    private Task<Void, TStatus, TProgress, TResult> _task;

    public TaskServiceQueueItem(Task<Void, TStatus, TProgress, TResult> task) {
        this(task, null);
    }

    public TaskServiceQueueItem(Task<Void, TStatus, TProgress, TResult> task, TaskPriorities priority) {
        this._task = task;

        // A null priority becomes Normal, so compareTo never sees a null priority.
        this._priority = priority == null ? TaskPriorities.Normal : priority;
    }

    public Task<Void, TStatus, TProgress, TResult> getTask() {
        return this._task;
    }

    public TaskPriorities getPriority() {
        return this._priority;
    }

    @Override
    public int compareTo(TaskServiceQueueItem another) {
        int thisPriority = this._priority.getValue();
        int anotherPriority = another.getPriority().getValue();

        // Equal values return 0, so PriorityQueue gives no first-in-first-out order among tasks of
        // the same priority.
        if (thisPriority > anotherPriority) {
            return 1;
        } else if (thisPriority == anotherPriority) {
            return 0;
        } else {
            return -1;
        }
    }
}
