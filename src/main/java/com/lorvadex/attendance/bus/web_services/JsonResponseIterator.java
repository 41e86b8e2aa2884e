/*
 * Streams the elements of a top-level JSON array from a Jackson parser one at a time,
 * deserializing each into T. hasNext advances the parser by one token and caches its answer until
 * next reads the element and clears the cache, so hasNext must precede each next. I/O and parse
 * errors are not thrown: they are kept for getLastException, while hasNext returns false and next
 * returns null.
 */
package com.lorvadex.attendance.bus.web_services;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.TypeToken;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;

public class JsonResponseIterator<T> implements Iterator<T>, Closeable  {
    protected JsonToken _currentToken;
    protected boolean _hasCheckedForNext;
    protected boolean _hasNext;
    protected Exception _lastException;
    protected JsonParser _parser;
    protected TypeReference<T> _responseTypeReference;

    public JsonResponseIterator(JsonParser jsonParser, final TypeToken<T> responseTypeToken) {
        // Adapts a TypeToken to Jackson's TypeReference by overriding getType to return the
        // token's type.
        this(jsonParser, new TypeReference<T>() {
            @Override
            public Type getType() {
                return responseTypeToken.getType();
            }
        });
    }

    public JsonResponseIterator(JsonParser jsonParser, TypeReference<T> responseTypeReference) {
        _parser = jsonParser;
        _responseTypeReference = responseTypeReference;

        initialize();
    }

    public void close() throws IOException {
        Closeables.safeClose(_parser);
    }

    /**
     * Uses the parser's current token if it is already positioned, otherwise advances once. Only
     * START_ARRAY or a JSON null is accepted; any other start, such as START_OBJECT, is recorded
     * as a JsonParseException rather than thrown.
     */
    private void initialize() {
        if (_parser.hasCurrentToken()) {
            _currentToken = _parser.getCurrentToken();
        } else {
            try {
                _currentToken = _parser.nextToken();
            } catch (IOException e) {
                _lastException = e;
            }
        }

        if (_currentToken != null && _currentToken != JsonToken.VALUE_NULL && _currentToken != JsonToken.START_ARRAY) {
            _lastException = new JsonParseException(String.format("Unexpected starting token of %s; response is not an array", _currentToken.name()), _parser.getCurrentLocation());
        }
    }

    public Exception getLastException() {
        return _lastException;
    }

    public TypeReference<T> getResponseTypeReference() {
        return _responseTypeReference;
    }

    public boolean hasNext() {
        try {
            if (!_hasCheckedForNext) {
                _hasCheckedForNext = true;
                _currentToken = _parser.nextToken();
                // A null token, meaning end of input, or END_ARRAY ends the sequence. This is how
                // a top-level null body yields no elements.
                _hasNext = _currentToken != null && _currentToken != JsonToken.END_ARRAY;
            }
        } catch (IOException e) {
            _lastException = e;
            return false;
        }

        return _hasNext;
    }

    public T next() {
        try {
            _hasCheckedForNext = false;
            _hasNext = false;
            // readValueAs consumes the whole element and leaves the parser on its last token, so
            // the following hasNext lands on the next element or END_ARRAY.
            return _parser.readValueAs(_responseTypeReference);
        } catch (IOException e) {
            _lastException = e;
            return null;
        }
    }

    /**
     * Removal is not supported, and calls are ignored without error.
     */
    public void remove() {
        // Intentionally left blank
    }
}
