/*
 * Runs a subclass's work against a Closeable source, then closes that source through
 * Closeables.safeClose in a finally block, so the source is closed even when the work throws. Each
 * of the four execute variants calls its matching protected hook, which subclasses override; a
 * hook left as is does nothing or returns null.
 */
package com.lorvadex.utilities;

import java.io.Closeable;

/**
 * Class that automatically disposes of resources after execution in a transparent manner.
 */
public abstract class Disposable<T extends Closeable>
{
    protected T _source;

    public Disposable(final T source) {
        _source = source;
    }

    public void execute() {

        try {
            executionMethod();
        }
        finally {
            Closeables.safeClose(_source);
            // Because the field is cleared after the first call, any later execute call reaches
            // its hook with a null _source.
            _source = null;
        }
    }

    public void execute(final Object... params) {

        try {
            executionMethod(params);
        }
        finally {
            Closeables.safeClose(_source);
            _source = null;
        }
    }

    public Object executeWithResult() {

        try {
            final Object result = executionMethodWithResult();
            return result;
        }
        finally {
            Closeables.safeClose(_source);
            _source = null;
        }
    }

    public Object executeWithResult(final Object... params) {

        try {
            final Object result = executionMethodWithResult(params);
            return result;
        }
        finally {
            Closeables.safeClose(_source);
            _source = null;
        }
    }

    protected void executionMethod() {
        /*
         * no-op
         */
    }

    protected void executionMethod(final Object... params) {
        /*
         * no-op
         */
    }

    protected Object executionMethodWithResult() {

        return null;
    }

    protected Object executionMethodWithResult(final Object... params) {

        return null;
    }
}
