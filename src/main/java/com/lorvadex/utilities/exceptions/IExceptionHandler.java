package com.lorvadex.utilities.exceptions;

/**
 * Receives an error that its source handles no further.
 */
public interface IExceptionHandler
{
    void onException(Throwable error);
}
