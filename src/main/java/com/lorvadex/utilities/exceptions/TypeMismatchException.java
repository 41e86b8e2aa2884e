package com.lorvadex.utilities.exceptions;

/**
 * Thrown when a value is not of the type that its column or field holds.
 */
public class TypeMismatchException extends Exception
{
    public TypeMismatchException(String message)
    {
        super(message);
    }
}
