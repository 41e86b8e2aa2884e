package com.lorvadex.utilities.exceptions;

/**
 * Thrown when a text can't be read as the value that is asked of it.
 */
public class ParseException extends Exception
{
    public ParseException(String message)
    {
        super(message);
    }
}
