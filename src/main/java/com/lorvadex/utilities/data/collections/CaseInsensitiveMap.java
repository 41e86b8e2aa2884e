package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.data.CaseInsensitiveString;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Hashtable class with a custom implementation of the equals
 * method to ensure lower and upper case strings will match each other.
 *
 */
public class CaseInsensitiveMap<V> extends PrimitiveCollectionAccessorsBase<String>
	implements Map<CaseInsensitiveString, V>, Cloneable, Serializable
{
	/** The internal map */
	private final Map<CaseInsensitiveString, V> _base;

	/**
	 * Constructs a new CaseInsensitiveMap object.
	 */
	public CaseInsensitiveMap()
	{
		// Every key is stored wrapped as a CaseInsensitiveString, so "Name" and "NAME" hit the
		// same entry.
		_base = new HashMap<CaseInsensitiveString, V>();
	}

	/**
	 * Constructs a new CaseInsensitiveMap object with the given initial
	 * capacity.
	 *
	 * @param initalCapacity The initial capacity of the map
	 */
	public CaseInsensitiveMap(int initalCapacity)
	{
		_base = new HashMap<CaseInsensitiveString, V>(initalCapacity);
	}

	/**
	 * Constructs a new CaseInsensitiveMap object with the given initial capacity
	 * and load factor.
	 *
	 * @param initialCapacity The initial capcity of the map
	 * @param loadFactor The load factor of the map
	 */
	public CaseInsensitiveMap(int initialCapacity, float loadFactor)
	{
		_base = new HashMap<CaseInsensitiveString, V>(
			initialCapacity, loadFactor);
	}

	/**
	 * Constructs a new CaseInsensitiveMap object with the given examplar.
	 *
	 * @param examplar The map to prime the CIMap with
	 */
	public CaseInsensitiveMap(Map<String, ? extends V> examplar)
	{
		// A null examplar yields an empty map and nothing is copied into it.
		if (examplar != null)
		{
			_base = new HashMap<CaseInsensitiveString, V>(examplar.size());
		}
		else
		{
			_base = new HashMap<CaseInsensitiveString, V>();
		}
		// Keys are copied through put, so two source keys differing only in case collapse into one
		// entry and the later one wins.
		if (examplar != null)
		{
			addAll(examplar);
		}
	}

	/**
	 * Adds all items in the given map to the map. If key objects in the
	 * map are not String or CaseInsensitiveString objects then the Object
	 * will be converted to a string using Object.toString().
	 *
	 * @param map The map to add to this map
	 */
	public void addAll(Map<?, ? extends V> map)
	{
		// A null map throws NullPointerException here; a null key throws at toString in the last
		// branch.
		for (Map.Entry<?, ? extends V> entry: map.entrySet())
		{
			Object key = entry.getKey();
			V value = entry.getValue();

			// Keys that are neither String nor CaseInsensitiveString are stored under their
			// toString() text.
			if (key instanceof String)
			{
				this.put((String)key, value);
			}
			else if (key instanceof CaseInsensitiveString)
			{
				this.put((CaseInsensitiveString)key, value);
			}
			else
			{
				this.put(key.toString(), value);
			}
		}
	}

	/**
	 * Clears the contents of this map.
	 */
	public void clear()
	{
		_base.clear();
	}

	/**
	 * Determines if the key exists within the map.
	 *
	 * @param key The key to find
	 * @return The existence of the key in the map
	 */
	public boolean containsKey(Object key)
	{
		// Overload chosen by runtime type so String keys are wrapped before lookup; a null key
		// throws NullPointerException at toString.
		if (key instanceof String)
		{
			return containsKey((String)key);
		}
		else if (key instanceof CaseInsensitiveString)
		{
			return containsKey((CaseInsensitiveString)key);
		}
		else
		{
			return containsKey(key.toString());
		}
	}

	/**
	 * Determines if the string exists within the map.
	 *
	 * @param key The key to find
	 * @return The existence of the string in the map
	 */
	public boolean containsKey(String key)
	{
		return _base.containsKey(new CaseInsensitiveString(key));
	}

	/**
	 * Determines if the given case-insensitive string exists in the map's
	 * key set.
	 *
	 * @param key The key to find
	 * @return The existence of the case-insensitive key in the map
	 */
	public boolean containsKey(CaseInsensitiveString key)
	{
		return _base.containsKey(key);
	}

	/**
	 * Determines if the given value exists in the map.
	 *
	 * @param value The value to search for
	 * @return The existence of the value object in the map
	 */
	public boolean containsValue(Object value)
	{
		return _base.containsValue(value);
	}

	/**
	 * Returns a set view of the mappings in the map.
	 *
	 * @return A set of the entrys in the map
	 */
	public Set<Map.Entry<CaseInsensitiveString, V>> entrySet()
	{
		// This view holds the wrapped keys and writes through to the map.
		return _base.entrySet();
	}

	/**
	 * Determines if the given object is equal to this object or not.
	 *
	 * @param other The object to compare with
	 * @return The equality of this hashtable and the given object
	 */
	public boolean equals(Object other)
	{
		// Equality delegates to the inner map, so comparing with another CaseInsensitiveMap
		// compares this map against the wrapper rather than its contents.
		return _base.equals(other);
	}

	/**
	 * Returns the value associated with the given key.
	 *
	 * @param key The key to match with stored keys
	 * @return The value for the given key or null if there is none
	 */
	public V get(Object key)
	{
		if (key instanceof String)
		{
			return get((String)key);
		}
		else if (key instanceof CaseInsensitiveString)
		{
			// Already wrapped, so it is passed straight to the inner map.
			return _base.get(key);
		}
		else
		{
			return get(key.toString());
		}
	}

	/**
	 * Returns the value associated with the given key.
	 *
	 * @param key The key to match with stored keys
	 * @return The value for the given key or null if there is none
	 */
	public V get(String key)
	{
		return _base.get(new CaseInsensitiveString(key));
	}

	/**
	 * Returns the value associated with the given key.
     *
	 * @param key The key to match with stored keys
	 * @return The value for the given key or null if there is none
	 */
	protected Object getValue(String key)
	{
		return get(key);
	}

	/**
	 * Returns the hash code for this hashtable.
	 */
	public int hashCode()
	{
		return _base.hashCode();
	}

	/**
	 * Determines if the list is empty or not.
	 *
	 * @return The existence of the list items
	 */
	public boolean isEmpty()
	{
		return _base.isEmpty();
	}

	/**
	 * Returns a set view of the keys in the map.
	 *
	 * @return A set of the keys in the map
	 */
	public Set<CaseInsensitiveString> keySet()
	{
		// The returned keys are CaseInsensitiveString; call toString() to get the text.
		return _base.keySet();
	}

	/**
	 * Adds the value with the given key to the map.
	 *
	 * @param key The key to add to the map
	 * @param value The value to add to the map
	 */
	public V put(CaseInsensitiveString key, V value)
	{
		return _base.put(key, value);
	}

	/**
	 * Adds the value with the given key to the map.
	 *
	 * @param key The key to add to the map
	 * @param value The value to add to the map
	 */
	public V put(String key, V value)
	{
		return _base.put(new CaseInsensitiveString(key), value);
	}

	/**
	 * Adds all objects with the given keys to the map.
	 *
	 * @param map A set of the values to add to the map
	 */
	public void putAll(Map<? extends CaseInsensitiveString, ? extends V> map)
	{
		// Keys here are already wrapped, so no conversion is needed.
		_base.putAll(map);
	}

	/**
	 * Removes the given key from the map.
	 *
	 * @param key The key of the object to remove
	 * @return The object found or null if it is not found
	 */
	public V remove(Object key)
	{
		if (key instanceof String)
		{
			return remove((String)key);
		}
		else if (key instanceof CaseInsensitiveString)
		{
			// Already wrapped, so it is removed directly without re-wrapping.
			return _base.remove(key);
		}
		else
		{
			return remove(key.toString());
		}
	}

	/**
	 * Removes the given key from the map if a key exists
	 * that is equal to the given key.
	 *
	 * @param key The key to search for and remove
	 * @return The object found or null if it is not found
	 */
	public V remove(String key)
	{
		return _base.remove(new CaseInsensitiveString(key));
	}

	/**
	 * Removes the list of items from the map.
	 *
	 * @param mapToRemove The list of items to remove from the map
	 */
	public void removeAll(Map<String, V> mapToRemove)
	{
		// Keys are removed case-insensitively; values in the given map are ignored.
		for (String next: mapToRemove.keySet())
		{
			remove(next);
		}
	}

	/**
	 * Returns the size of the map.
	 *
	 * @return The size of the map
	 */
	public int size()
	{
		return _base.size();
	}

	/**
	 * Returns the values in the map.
	 *
	 * @return A collection of the values in the map
	 */
	public Collection<V> values()
	{
		return _base.values();
	}
}
