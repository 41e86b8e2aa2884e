/*
 * A callback taking two arguments, of types T1 and T2, returning nothing.
 */
package com.lorvadex.utilities.delegates;

public interface Action2<T1, T2>
{
    void invoke(T1 arg1, T2 arg2);
}
