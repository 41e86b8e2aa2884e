package com.lorvadex.utilities.tasks;

import java.util.concurrent.CancellationException;

/**
 * A base class used to signal/check for task canceling.
 */
public class CancellationToken implements ICancellationToken {

    /**
     * Volatile, so a cancel from one thread is seen by threads polling the flag.
     */
    protected volatile boolean _isCancellationPending;

    /**
     * Signals cancellation for this task.
     */
    @Override
    public void cancel() {
        // A one-way latch; no method ever clears it.
        this._isCancellationPending = true;
    }

    /**
     * Checks whether user has requested cancellation.
     * @return bool whether user has requested cancellation.
     */
    @Override
    public boolean isCancellationPending() {
        return this._isCancellationPending;
    }

    @Override
    public void throwIfCancellationPending() {
        if (this.isCancellationPending()) {
            throw new CancellationException();
        }
    }
}
