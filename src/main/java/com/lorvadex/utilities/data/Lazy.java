package com.lorvadex.utilities.data;

/**
 * An abstract class used to encapsulate the concept of allowing the calculation
 * of a generic type in a deferred manner.
 *
 * @param <T> The type of object returned by this class.
 */
public abstract class Lazy<T>
{
	// Public Properties

    /**
     * Gets the lazily initialized value of the current {@linkplain Lazy} instance.
     *
     * @return The initialized value.
     */
    public abstract T getValue();
}
