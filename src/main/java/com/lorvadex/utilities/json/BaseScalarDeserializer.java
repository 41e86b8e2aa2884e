/*
 * Abstract base for the scalar deserializers in this package. It provides constructors for both
 * Class and JavaType targets, and it handles polymorphic type information by letting the
 * TypeDeserializer read from any value shape.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;

public abstract class BaseScalarDeserializer<T> extends StdScalarDeserializer<T> {
    // region Constants
    private static final long serialVersionUID = -3195617027033009079L;
    // endregion

    // region Constructor
    protected BaseScalarDeserializer(Class<?> valueClass) {
        super(valueClass);
    }

    protected BaseScalarDeserializer(JavaType valueType) {
        super(valueType);
    }
    // endregion

    // region Methods
    @Override
    public Object deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer)
            throws IOException, JsonProcessingException {
        // With type information enabled, the TypeDeserializer reads from whatever shape the value
        // takes, whether property, wrapper or bare scalar, instead of expecting a scalar token.
        return typeDeserializer.deserializeTypedFromAny(jp, ctxt);
    }
    // endregion
}
