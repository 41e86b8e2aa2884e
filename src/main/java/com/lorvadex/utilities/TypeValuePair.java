package com.lorvadex.utilities;

/**
 * Holds a value together with the Class it was parsed as. Both fields are mutable, and both are
 * null after the no-argument constructor.
 */
public class TypeValuePair<T> {
    /** The data type of the value. */
    private Class<T> _valueType;

    /** The casted value of the input data. */
    private T _value;

    public TypeValuePair() {
        this(null, null);
    }

    public TypeValuePair(Class<T> valueType, T value) {
        _valueType = valueType;
        _value = value;
    }

    public T getValue() {
        return _value;
    }

    public Class<T> getValueType() {
        return _valueType;
    }

    public void setValue(T value) {
        _value = value;
    }

    public void setValueType(Class<T> valueType) {
        _valueType = valueType;
    }
}
