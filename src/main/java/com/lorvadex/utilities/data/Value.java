package com.lorvadex.utilities.data;

/**
 * A generic source of a single object of a target generic type.
 *
 * @param <T> The type of the encapsulated object.
 */
public class Value<T>
{
	// Properties

	/**
	 * The object encapsulated by this instance.
	 */
	protected T _value;

	// Constructors

	/**
	 * Instantiates a new instance of the {@linkplain Value}
	 * class with no initial object value.
	 */
	public Value()
	{
		// The initial value is only set by the alternative constructor
	}

	/**
	 * Instantiates a new instance of the {@linkplain Value}
	 * class with the value specified.
	 *
	 * @param value The value to encapsulate within the new instance.
	 */
	public Value(T value)
	{
		// Stored by reference; the no-argument constructor leaves it null.
		this._value = value;
	}

	// Public Properties

    /**
     * Gets or sets the encapsulated object.
     */
    public T getValue()
    {
		// Null until a value is supplied through the constructor or setValue.
		return this._value;
    }

    public void setValue(T value)
    {
		// Overwrites the value without recording whether it was set, unlike DefaultValue.
		this._value = value;
    }
}
