package com.lorvadex.utilities.tasks;

import java.util.concurrent.Callable;

/**
 * A Callable that is given its parameters through setParams before call() is run.
 */
public abstract class TaskWorker<TParams, TResult>
        implements Callable<TResult> {
    /**
     * <p>The task execution parameters to be processed by the worker.</p>
     *
     * @see 	#setParams(Object[])
     */
    protected TParams[] _params;

    public TParams[] getParams() {
        return _params;
    }

    /**
     * The varargs array is stored as-is without being copied. Calling with no arguments stores an
     * empty array, not null.
     */
    public void setParams(TParams... params) {
        _params = params;
    }
}
