package com.lorvadex.utilities.data;

/** An interface for objects that can be reset.
 */
public interface Resettable
{
	// Public Methods

	/** Resets the internal state of the current object.
	 *
	 * @return True if the object was successfully reset; false otherwise.
	 */
	boolean Reset();
}
