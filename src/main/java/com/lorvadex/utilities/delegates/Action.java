/*
 * A callback that takes no argument and returns nothing, run through invoke.
 */
package com.lorvadex.utilities.delegates;

public interface Action
{
    void invoke();
}
