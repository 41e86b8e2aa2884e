package com.lorvadex.utilities.exceptions;

/**
 * Thrown when a response body can't be turned into the type that was asked for; unchecked, as it
 * leaves methods that declare only their I/O failures.
 */
public class DeserializationException extends RuntimeException
{
    public DeserializationException(Throwable cause)
    {
        super(cause);
    }
}
