package com.lorvadex.device.database;

import android.database.Cursor;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.data.Resettable;
import com.lorvadex.utilities.delegates.Func1;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/**
 * Wraps a cursor as a model sequence; each model is built by the factory from the cursor's current
 * row.
 */
public class CursorToModelIterator<TModel>
        implements Iterable<TModel>, Resettable, Closeable {

    private CursorWrapper _cursor;
    private Func1<CursorWrapper, TModel> _modelFactory;

    public CursorToModelIterator(
            final Cursor cursor,
            final Func1<CursorWrapper, TModel> modelFactory) {
        // The cursor is cast to CursorWrapper, and the iterator moves through it in place, so only
        // one pass is possible until Reset is called.
        _cursor = CursorWrapper.toCursorWrapperViaCast(cursor);
        _modelFactory = modelFactory;
    }

    @Override
    public void close()
            throws IOException {
        Closeables.safeClose(_cursor);
    }

    @Override
    public Iterator<TModel> iterator() {
        final Iterator<TModel> iterator = new Iterator<TModel>() {

            // The row count and position are taken when the iterator is created, so a second
            // iterator starts from wherever the cursor already is.
            private int _count = _cursor.getCount();
            private int _index = _cursor.getPosition() + 1;

            @Override
            public boolean hasNext() {
                return _index < _count;
            }

            @Override
            public TModel next() {
                TModel output = null;
                // If the cursor cannot move on, null is returned and the index jumps to the count,
                // so hasNext returns false.
                if (_cursor.moveToNext()) {
                    ++_index;
                    output = _modelFactory.invoke(_cursor);
                } else {
                    _index = _count;
                }
                return output;
            }

            @Override
            public void remove() {
                // Removal is ignored.
            }
        };

        return iterator;
    }

    @Override
    public boolean Reset() {
        // False when the cursor is missing, closed or empty; otherwise it points before the first
        // row, so the next read gets the first row.
        if (_cursor == null || _cursor.isClosed() || !_cursor.moveToFirst()) {
            return false;
        }
        _cursor.moveToPrevious();
        return true;
    }
}
