package com.lorvadex.utilities.exceptions;

/**
 * Thrown when an object is used before it has what it needs to work.
 */
public class InitializationException extends Exception
{
    public InitializationException(String message)
    {
        super(message);
    }
}
