package com.lorvadex.utilities.data;

import com.lorvadex.utilities.HashCodes;
import com.lorvadex.utilities.Objects;

import java.util.Map;

/**
 * A basic entry pair that uses two properties
 * to represent the value of this pair.
 *
 * @param <K> The type corresponding to the key of this pair.
 * @param <V> The type corresponding to the value of this pair.
 */
public class KeyValuePair<K, V> implements Map.Entry<K, V>
{
	// Fields

	/**
	 * The key of the key/value pair.
	 */
	private final K _key;

	/**
	 * The value of the key/value pair.
	 */
	private V _value;

	// Constructors

	/**
	 * Initializes a new instance of the {@linkplain KeyValuePair}
	 * class using the given key and no value.
	 *
	 * @param key The key of this instance.
	 */
	public KeyValuePair(K key)
	{
		// The value starts null.
		this(key, null);
	}

	/**
	 * Initializes a new instance of the {@linkplain KeyValuePair}
	 * class using the given key and value.
	 *
	 * @param key The key of this instance.
	 * @param value The value of this instance.
	 */
	public KeyValuePair(K key, V value)
	{
		this._key = key;
		this._value = value;
	}

	// Object Overrides

	/**
	 * Gets a value determining whether this {@linkplain KeyValuePair} instance
	 * is equivalent to the given object.
	 *
	 * @param other The object to use to compare with this instance.
	 * @return True if <navigate>this</navigate> is equal to <paramref name="other"/>.
	 * @see Object#equals(Object)
	 */
    @Override
    public boolean equals(Object other)
    {
    	// A null instance is not equal to anything

    	if(other == null)
    	{
    		return false;
    	}

    	// Determine whether the reference is the same

    	if(this == other)
    	{
    		return true;
    	}

    	// Determine whether the object is assignable

    	if(other instanceof KeyValuePair<?, ?>)
    	{
    		// Cast for easier access to internals

    		@SuppressWarnings("unchecked")
    		KeyValuePair<K, V> pair = (KeyValuePair<K, V>)other;

    		// Compare properties

    		return this._key.equals(pair._key) && HashCodes.equals(this._value, pair._value);
    	}

    	// Indicate failure

    	return false;
    }

    /**
     * Gets the key of this instance.
     */
    @Override
	public K getKey()
	{
		return this._key;
	}

    /**
     * Gets the value portion of this instance.
     */
    @Override
	public V getValue()
	{
		return this._value;
	}

	/**
     * Computes a hash code for this
     * {@linkplain KeyValuePair} instance.
     *
     * @return A hash code value for this instance.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
    	// Combines the key and the value starting from the seed 17, so it agrees with equals,
    	// which compares both.
    	return HashCodes.hash(HashCodes.hash(17, this._key), this._value);
    }

    /**
     * Sets the value of this instance.
     *
     * @param newValue The value to assign to this instance.
     * @return The original value of this instance.
     * @see Map.Entry#setValue(Object)
     */
    @Override
	public V setValue(V newValue)
	{
		V original = this._value;

		this._value = newValue;

		// Returns the old value, as Map.Entry requires.
		return original;
    }

    /**
     * Retrieves a textual representation of this {@linkplain KeyValuePair}
     * instance.
     *
     * @return A string representation of the current instance.
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
    	// Printed as key=value, and the safe string conversion is used for both parts.
    	return String.format("%s=%s", Objects.safeToString(this._key), Objects.safeToString(this._value));
    }
}
