package com.lorvadex.utilities.data;

/** Provides an interface for comparing objects for their
 * equality against other objects.
 *
 * @param <T> The type of object to compare.
 */
public interface IEqualityComparer<T>
{
	// Public Methods

	/** Determines whether the <paramref name="first"/> parameter is
	 * equal to the <paramref name="second"/> parameter based
	 * on some criteria specified by this instance.
	 *
	 * @param first The first object to compare.
	 * @param second The second object to compare.
	 * @return True if the objects are considered equal; false if not.
	 */
	boolean equals(T first, T second);
}
