package com.lorvadex.utilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class. Contains commonly used methods for collections.
 */
public class Collections 
{
    /**
     * By default the elements are joined with no separator, so ["a","b"] gives "ab".
     */
    public static final String DEFAULT_COLLECTION_DELIMITER = "";
    public static final String DEFAULT_PAIR_DELIMITER = ", ";
    public static final String DEFAULT_KEY_VALUE_DELIMITER = "=";

    /**
     * Appends the elements of a collection into an existing string builder using the primitive values of the
     * elements in the collection using the default delimiter (an empty string) to separate them.
     * @param builder String Builder object. Instance of stringBuilder in which the values will be appended.
     * @param collection Collection containing the elements to append to the string.
     * @return The specified string builder with the elements of the collection.
     */
    public static StringBuilder appendConcatenation(final StringBuilder builder, final Collection<?> collection) {
        return appendConcatenation(builder, collection, DEFAULT_COLLECTION_DELIMITER);
    }
    
    /**
     * Appends the elements of a collection into an existing string builder using the primitive values of the
     * elements in the collection using the specified delimiter to separate them.
     * @param builder String Builder object. Instance of stringBuilder in which the values will be appended.
     * @param collection Collection containing the elements to append to the string.
     * @param elementDelimiter Delimiter that will be inserted between the elements of the list.
     * @return The specified string builder with the elements of the collection.
     */
    public static StringBuilder appendConcatenation(final StringBuilder builder, final Collection<?> collection, final CharSequence elementDelimiter) {
    	boolean firstElement = true;
    	Iterator<?> elements = collection.iterator();
    	while (elements.hasNext()) {
    		if (!firstElement) {
    			builder.append(elementDelimiter);
	    	}
    		Object element = elements.next();
    		String elementValue = Objects.safeToString(element);
    		builder.append(elementValue);
    		firstElement = false;
    	}
    	
    	return builder;
    }
    
    /**
     * Appends the key-value pairs of a map into an existing string builder using the default delimiter values to
     * separate the keys from the values and to separate the key-value pairs.
     * @param builder String Builder object. Instance of stringBuilder in which the values will be appended.
     * @param map Map containing the key-value pairs to append to the string.
     * @return The specified string builder with the string representation of the map.
     */
    public static StringBuilder appendConcatenation(final StringBuilder builder, final Map<?, ?> map) {
        return appendConcatenation(builder, map, DEFAULT_KEY_VALUE_DELIMITER, DEFAULT_PAIR_DELIMITER);
    }
    
    /**
     * Appends the key-value pairs of a map into an existing string builder using the specified delimiter values to
     * separate the keys from the values and to separate the key-value pairs.
     * @param builder String Builder object. Instance of stringBuilder in which the values will be appended.
     * @param map Map containing the key-value pairs to append to the string.
     * @param keyValueDelimiter Delimiter that will be inserted between a key and its value.
     * @param pairDelimiter Delimiter that will be inserted between the key-value pairs.
     * @return The specified string builder with the string representation of the map.
     */
    public static StringBuilder appendConcatenation(final StringBuilder builder, final Map<?, ?> map, final CharSequence keyValueDelimiter, final CharSequence pairDelimiter) {    	
    	boolean firstElement = true;
    	for (Map.Entry<?, ?> entry : map.entrySet()) {
    		if (!firstElement) {
    			builder.append(pairDelimiter);
    		}
    		// The key is appended as is, while the value goes through safeToString.
    		builder.append(entry.getKey());
    		builder.append(keyValueDelimiter);
    		builder.append(Objects.safeToString(entry.getValue()));
    		firstElement = false;
    	}
    	
    	return builder;
    }
    
    /**
     * Converts the values of the elements of a collection into one concatenated string 
     * using the default delimiter value to separate the elements of the collection.
     * @param collection Collection containing the values to concatenate  into one concatenated string representation.
     * @return The string representation of the collection.
     */
    public static String concatenate(final Collection<?> collection) {
    	return concatenate(collection, DEFAULT_COLLECTION_DELIMITER);
    }
    
    /**
     * Converts the element values of a collection into one concatenated string 
     * using the specified delimiter to separate the elements of the list.
     * @param collection Collection containing the values to concatenate  into one concatenated string representation.
     * @param elementDelimiter Delimiter that will be inserted between the elements of the list.
     * @return The string representation of the collection.
     */
    public static String concatenate(final Collection<?> collection, final CharSequence elementDelimiter) {
    	StringBuilder builder = new StringBuilder();
    	return appendConcatenation(builder, collection, elementDelimiter).toString();
    }
    
    /**
     * Converts the key-value pair elements of a map into one concatenated string using the default delimiter values to separate 
     * the keys from the values and to separate the key-value pairs.
     * @param map Map containing the key-value pairs to concatenate.
     * @return String representation of the map.
     */
    public static String concatenate(final Map<?, ?> map) {
    	return concatenate(map, DEFAULT_KEY_VALUE_DELIMITER, DEFAULT_PAIR_DELIMITER);
    }
    
    /**
     * Converts the key-value pair elements of a map into one concatenated string using the specified delimiter values to separate 
     * the keys from the values and to separate the key-value pairs.
     * @param map Map containing the key-value pairs to concatenate.
     * @param keyValueDelimiter Delimiter that will be inserted between a key and its value.
     * @param pairDelimiter Delimiter that will be inserted between the key-value pairs.
     * @return String representation of the map.
     */
    public static String concatenate(final Map<?, ?> map, final CharSequence keyValueDelimiter, final CharSequence pairDelimiter) {
    	StringBuilder builder = new StringBuilder();
    	return appendConcatenation(builder, map, keyValueDelimiter, pairDelimiter).toString();
    }
    
    /**
     * Joins the values of the specified iterables into one iterator. 
     * @param iterables Iterables containing the values to join into one iterator.
     * @return A joined iterator from the contents of all of the iterables.
     */
    public static <T> Iterable<? extends T> join(final Iterable<T>... iterables) {

        return new Iterable<T>() {
            // Each call to iterator() starts a new pass over all the iterables.
            public Iterator<T> iterator() {
                return new Iterator<T>() {

                    private Iterator<T> _currentIterator;
                    private int _iterableIndex = 0;

                    public boolean hasNext() {
                        // Null and empty iterables are skipped, so hasNext() moves the current
                        // iterator forward to the next one that has elements.
                        if (_currentIterator == null || !_currentIterator.hasNext()) {
                            while (_iterableIndex < iterables.length) {
                                Iterable<T> iterable = iterables[_iterableIndex++];
                                if (iterable != null) {
                                    _currentIterator = iterable.iterator();
                                    if (_currentIterator != null && _currentIterator.hasNext()) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }

                        return true;
                    }

                    // next() relies on hasNext() having been called first; otherwise
                    // _currentIterator may still be null or used up.
                    public T next() {
                        return _currentIterator.next();
                    }

                    // remove() acts on the iterable that the last element came from.
                    public void remove() {
                        _currentIterator.remove();
                    }
                };
            }
        };
    }

    /**
     * Returns an object as an iterable.
     * @param value Object that will be returned as an iterable.
     * @return The value of the specified object as an iterable.
     */
    public static <T> Iterable<T> toIterable(final T value) {

        if (value != null) {
            final Class<?> clazz = value.getClass();

            // Check if object is an array
            if (clazz.isArray()) {
                final int arrayLength = Array.getLength(value);
                return new Iterable<T>() {
                    public Iterator<T> iterator() {
                        return new Iterator<T>() {

                            // Iteration reads through reflection without checking the index, so
                            // next() past the end throws from Array.get.
                            protected int _index = 0;

                            public boolean hasNext() {
                                return _index < arrayLength;
                            }

                            @SuppressWarnings("unchecked")
							public T next() {
                                return (T) Array.get(value, _index++);
                            }

                            public void remove() {
                                /*
                            	 * no-op
                            	 */
                            }
                        };
                    }
                };
            }
            // Check if object is already an iterable
            else if (value instanceof Iterable<?>) {

                Iterable<?> iterator = (Iterable<?>) value;
                boolean matchesType = true;
                // Each element is checked against the iterable's own class, not T; if any element
                // fails, the whole iterable is wrapped as one value.
                for (Object element : iterator) {
                    if (!clazz.isInstance(element)) {
                        matchesType = false;
                        break;
                    }
                }
                if (matchesType) {
                    return (Iterable<T>) iterator;
                }
            }
        }

        // Iterate over one value object
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                return new Iterator<T>() {

                    protected int _index = 0;

                    public boolean hasNext() {
                        // A null value gives an empty iteration; anything else gives exactly one
                        // element.
                        return _index == 0 && value != null;
                    }

                    public T next() {
                        _index += 1;
                        return value;
                    }

                    public void remove() {
                        /*
                    	 * no-op
                    	 */
                    }
                };
            }
        };
    }

    /**
     * Converts an object of an iterable list of items to list.
     * @param value Object that will be converted into a list.
     * @return The value of the specified object as a list.
     */
    @SuppressWarnings("unchecked")
	public static <T> List<T> toListViaCast(final Object value) {

        if (value != null) {
            Class<?> clazz = value.getClass();

            // Check if object is an array
            if (clazz.isArray() && !clazz.getComponentType().isPrimitive()) {
                return Arrays.asList((T[]) value);
            }
            // Check if object is already a list
            else if (value instanceof List<?>) {

                List<?> collection = (List<?>) value;

                // Lists are returned as they are.
                return (List<T>) collection;
            }
            // Check if object is already an iterable
            else if (value instanceof Iterable<?>) {

                Iterable<?> iterator = (Iterable<?>) value;

                // Other iterables are copied into a new ArrayList.
                List<Object> list = new ArrayList<Object>();
                for (Object element : iterator) {
                    list.add(element);
                }

                return (List<T>) list;
            }
        }

        // Returns null for null input and for non-iterable values.
        return null;
    }
}
