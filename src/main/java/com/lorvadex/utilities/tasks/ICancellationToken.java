package com.lorvadex.utilities.tasks;

/**
 * Base interface for cancellation tokens.
 */
public interface ICancellationToken {

    /**
     * Forces cancellation. Only the canceller should call this. Consumer method should not.
     */
    void cancel();

    /**
     * Check whether cancellation is requested.
     * @return boolean whether cancellation is requested.
     */
    boolean isCancellationPending();

    /**
     * Throws cancellation exception if cancellation is requested.
     */
    void throwIfCancellationPending();
}
