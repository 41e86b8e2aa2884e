package com.lorvadex.utilities.exceptions;

/**
 * Thrown when an object is added where one of the same name already stands.
 */
public class DuplicateObjectException extends Exception
{
    public DuplicateObjectException(String message)
    {
        super(message);
    }
}
