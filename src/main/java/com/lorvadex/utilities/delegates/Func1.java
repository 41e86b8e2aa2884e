/*
 * A function that takes one argument of type T and returns a TResult.
 */
package com.lorvadex.utilities.delegates;

public interface Func1<T, TResult>
{
    TResult invoke(T arg);
}
