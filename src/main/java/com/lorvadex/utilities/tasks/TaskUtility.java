package com.lorvadex.utilities.tasks;

import com.lorvadex.utilities.data.Value;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.delegates.Action2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

public final class TaskUtility {
    /**
     * <p>Runs a runnable asynchronously.</p>
     *
     * @param   runnable    runnable to execute
     */
    public static void runAsynchronously(final Runnable runnable) {
        // This returns at once. Exceptions thrown by the runnable go to the task machinery and
        // never reach the caller.
        new Task<Void, Void, Void, Void>() {
            @Override
            protected Void run(Void... params) throws Exception {
                runnable.run();
                return null;
            }
        }.executeAsynchronously();
    }

    /**
     * <p>Waits for a set of tasks to finish.</p>
     * <p>This should only be executed after the tasks have been started.</p>
     *
     * @param   tasks   set of tasks (could be {@code <null>})
     */
    public static <T extends Task> void awaitAll(Iterable<T> tasks)
            throws ExecutionException, InterruptedException {
        // Blocks until every task has produced a result, in iteration order. A failed task may
        // throw ExecutionException and stop the wait for the rest.
        whenAll(tasks, null);
    }
    /**
     * <p>Waits first to finish of a set of tasks.</p>
     * <p>This should only be executed after the tasks have been started.</p>
     *
     * @param   tasks   set of tasks
     */
    public static <T extends Task> void awaitAny(Iterable<T> tasks)
            throws ExecutionException, InterruptedException {
        whenAny(tasks, null);
    }
    /**
     * <p>Waits for all tasks to finish and then executes an followup if needed.</p>
     * <p>This should only be executed after the tasks have been started.</p>
     *
     * @param   tasks   set of tasks (could be {@code <null>})
     * @param   action  action the wait needs to invoke after all the tasks have finished
     */
    public static <T extends Task> void whenAll(Iterable<T> tasks, Action1<Iterable<T>> action)
            throws ExecutionException, InterruptedException {
        //Wait for each task to finish
        if (tasks != null){
            for (T task : tasks) {
                task.awaitResult();
            }
        }
        //Once everything has been executed if there is an action
        //invoke it
        if (action != null) {
            // The action runs even when tasks is null, and then receives null.
            action.invoke(tasks);
        }
    }
    /**
     * <p>Waits for the first task to finish from a set of tasks and then executes an followup if needed.</p>
     * <p>This should only be executed after the tasks have been started.</p>
     *
     * @param   tasks               set of tasks
     * @param   onTaskFinishAction	action the wait needs to invoke after the first task has finished
     */
    public static <T extends Task> void whenAny(
            final Iterable<T> tasks, Action2<Iterable<T>, T> onTaskFinishAction)
            throws ExecutionException, InterruptedException {
        // The semaphore starts at zero permits, so the winning listener cannot publish its result
        // until this thread holds resultLock and releases a permit.
        final Semaphore initSemaphore = new Semaphore(0, true);
        final Object resultLock = new Object();
        final Value<T> firstTaskToFinishValue = new Value<T>();

        //Listen for the first task to finish
        if (tasks != null){
            //To prevent blocking we run this asynchronously
            new Task<Void, Void, Void, Void>() {
                // The semaphore has a single permit, so only the first completion is handled.
                // Later completions fail tryAcquire and are ignored.
                final Semaphore _firstToFinishSemaphore = new Semaphore(1, true);

                @Override
                protected Void run(Void... params) throws Exception {
                    BasicTaskListener listener = new BasicTaskListener() {
                        @Override
                        public void onTaskCompleted(Task completedTask, TaskCompletedEventArgs properties) {
                            try {
				                /*
				                    -- Note --
									Prevents multiple threads from attempting to run the task handler
                  				*/
                                if (_firstToFinishSemaphore.tryAcquire()) {
					                /*
										--Note--
										Blocks until whenAny() has taken the result lock, so the
										notify below is not lost when a task already finished
										before its listener was added.
					                */
                                    initSemaphore.acquire();

                                    // Only onTaskCompleted is overridden, so canceled or failed
                                    // tasks never count as finishing first.
                                    firstTaskToFinishValue.setValue((T) completedTask);

                                    synchronized (resultLock) {
                                        resultLock.notify();
                                    }
                                }
                            }
                            catch (InterruptedException exception) {
                                exception.printStackTrace();
                            }
                        }
                    };

                    for (Task task : tasks) {
                        // The true flag presumably causes a task that has already finished to
                        // notify at once through notifyNewListener's replay. This is why
                        // initSemaphore is used.
                        task.addListener(listener, true);
                    }

                    return null;
                }
            }.executeAsynchronously();

        }
        // Holding resultLock while releasing the permit means the listener's notify can only run
        // after wait() has given up the lock, so the wakeup is not lost.
        synchronized (resultLock) {
            initSemaphore.release();

            // With null or empty tasks nothing can notify, so there is no wait. If no task ever
            // completes, this call blocks indefinitely.
            if (tasks != null && tasks.iterator().hasNext()) resultLock.wait();
        }

        //Once the task that finished first is known perform
        //the action that needs to be invoked and provide the
        //task that finished first
        if (onTaskFinishAction != null) {
            // The value is null if wait() returned without any task finishing.
            onTaskFinishAction.invoke(tasks, firstTaskToFinishValue.getValue());
        }
    }
}
