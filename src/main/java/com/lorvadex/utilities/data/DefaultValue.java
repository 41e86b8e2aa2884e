package com.lorvadex.utilities.data;

/**
 * A container for a value of a generic type
 * that tracks whether or not the value was ever
 * directly supplied to this instance.
 */
public class DefaultValue<TValue>
{
	// Private Fields

	TValue _value;
	/**
	 * Records whether a value was ever supplied, so an explicit null can be told apart from no
	 * value.
	 */
	boolean _isSet;

	// Constructors

	/**
	 * Instantiates a new container to hold
	 * a generic value with an undefined value.
	 * The {@link #getIsSet()} property will be set
	 * to {@code false} by this constructor.
	 */
	public DefaultValue()
	{
		this._value = null;
		// Starts unset; the only way to become set is through the value constructor or setValue.
		this._isSet = false;
	}

	/**
	 * Instantiates a new container to hold
	 * a generic value with the value provided
	 * to this constructor.  The {@link #getIsSet()}
	 * property will be set to {@code true} by this
	 * constructor.
	 *
	 * @param value The data value to
	 * assign to this instance.
	 */
	public DefaultValue(TValue value)
	{
		this._value = value;
		// Counts as set even when the supplied value is null.
		this._isSet = true;
	}

	// Public Properties

	/**
	 * Gets a value indicating whether this instance
	 * was seeded with a value or whether
	 * the value of this property was explicitly set
	 * afterwards regardless of what value it gets.
	 */
	public boolean getIsSet()
	{
		return this._isSet;
	}

	/**
	 * Gets or sets the value of this container.
	 */
	public TValue getValue()
	{
		return this._value;
	}
	public void setValue(TValue value)
	{
		this._value = value;
		// Once set, the flag is never cleared again.
		this._isSet = true; // Track this as an explicitly set value
	}
}
