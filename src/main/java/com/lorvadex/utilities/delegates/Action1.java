/*
 * A callback that takes one argument of type T and returns nothing.
 */
package com.lorvadex.utilities.delegates;

public interface Action1<T>
{
    void invoke(T arg);
}
