package com.lorvadex.utilities.exceptions;

/**
 * Thrown when a named object is looked up and none stands under that name.
 */
public class ObjectNotFoundException extends Exception
{
    public ObjectNotFoundException(String message)
    {
        super(message);
    }
}
