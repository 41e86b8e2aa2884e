package com.lorvadex.utilities.data;

/**
 * Determines whether two given objects are equal using the
 * behaviors defined by their own {@linkplain Object#equals(Object)}
 * method, accounting for {@linkplain Object#equals(Object)}
 * behavior issues that normally prevent comparing null values
 * easily.
 *
 * @param <T> The type of object to compare.
 */
public class DefaultEqualityComparer<T> implements IEqualityComparer<T>
{
	// Public Implementations

    /**
     * @see com.lorvadex.utilities.data.IEqualityComparer#equals(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean equals(T first, T second)
    {
        // Two null objects are considered equal

        if(first == null && second == null)
        {
            return true;
        }

        // If one is null, then dispatch appropriately
        // to create symmetry

        if(first == null && second != null)
        {
        	// Calls equals on a non-null object with a null argument, which a well-behaved equals
        	// answers with false.
        	return second.equals(first);
        }

        // Dispatch to the first object's own equality
        // mechanism

        return first.equals(second);
    }
}
