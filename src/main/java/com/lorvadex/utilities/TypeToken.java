/*
 * Captures the type argument a subclass gives, as in new TypeToken<List<String>>(){}, and builds
 * instances of it by reflection. The constructor reads that argument once, and newInstance finds
 * the raw class's public no-argument constructor on first use, caches it, and calls it each time.
 */
package com.lorvadex.utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents the a generic type token.
 *
 * @param <T> The type instance type
 */
public abstract class TypeToken<T> {
    // ========================================================================
    // Instance fields
    // ========================================================================
    private volatile Constructor<?> _baseConstructor;

    private final Type _baseType;

    // ========================================================================
    // Constructors
    // ========================================================================
    protected TypeToken() {
        final Type superClass = getClass().getGenericSuperclass();

        // A subclass that gives no type argument has a plain Class as its generic superclass, so
        // there is nothing to read.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        _baseType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    // ========================================================================
    // Instance properties
    // ========================================================================
    public Type getType() {
        return _baseType;
    }

    // ========================================================================
    // Public functions
    // ========================================================================
    public T newInstance()
        throws NoSuchMethodException,
               IllegalAccessException,
               InvocationTargetException,
               InstantiationException
    {
        // Found lazily, so two threads may both look it up before either one stores it.
        if (_baseConstructor == null) {
            Type type = _baseType;

            if (!(_baseType instanceof Class)) {
                // For List<String>, the raw class List is used.
                type = ((ParameterizedType) _baseType).getRawType();
            }

            // Throws NoSuchMethodException when the class has no public no-argument constructor.
            _baseConstructor = ((Class<?>) type).getConstructor();
        }

        @SuppressWarnings("unchecked")
		final T newInstance = (T) _baseConstructor.newInstance();

		return newInstance;
    }
}
