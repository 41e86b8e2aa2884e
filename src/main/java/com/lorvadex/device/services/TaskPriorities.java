/*
 * Task priority levels with numeric values from Highest 0 to Lowest 4. Declaration order differs
 * from these values, so ordinal() does not match getValue().
 */
package com.lorvadex.device.services;

public enum TaskPriorities
{
    Normal(2),
    Lowest(4),
    Low(3),
    High(1),
    Highest(0),
    ;

    private int _value;

    TaskPriorities(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
