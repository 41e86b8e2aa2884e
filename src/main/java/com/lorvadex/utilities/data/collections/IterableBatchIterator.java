package com.lorvadex.utilities.data.collections;

import java.util.Iterator;

/**
 * Wraps an existing Iterable object and provides the ability to split it into
 * smaller iterators.
 *
 */
public class IterableBatchIterator<T> implements Iterable<T> {

    /**
     * Counts items handed out in the current batch. It is shared by every iterator this object
     * returns.
     */
    protected int _index = 0;

    protected int _batchSize;

    protected Iterator<T> _itemIterator;

    /**
     * Only the source's iterator is kept, so every batch draws from the same underlying position.
     * For 10 items and size 4, the batches hold 4, 4 and 2 items.
     */
    public IterableBatchIterator(final Iterable<T> iterable, final int batchSize) {
        if (batchSize <= 0)
            throw new IllegalArgumentException("Invalid batch size of " + batchSize);

        _batchSize = batchSize;
        _itemIterator = iterable.iterator();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                // Check if at end of index or BatchIterator have no more items. If so,
                // restart index counting at 0
                if (_index >= _batchSize || !_itemIterator.hasNext()) {
                    // The count is reset when the batch ends, so the next iterator() call starts a
                    // fresh batch.
                    resetForNextBatch();
                    return false;
                }

                return true;
            }

            @Override
            public T next() {
                // Does not call hasNext first; past the end of the source, the source iterator
                // decides what happens.
                _index++;
                return _itemIterator.next();
            }

            @Override
            public void remove() {
                // Removal is not supported; does nothing
            }

        };
    }

    /**
     * Checks if there are more items to iterate through in the base iterator
     * than this specific batch iterator. If true, this IteratableBatchIterator
     * can be reused to create a new iterator.
     *
     * @return
     */
    public boolean hasNextBatch() {
        return _itemIterator.hasNext();
    }

    /**
     * If this instance has multiple batches to iterate through and be able to
     * create a new Iterator, call this method to reset this instance so that it
     * will iterate through the next batch when next() is called.
     */
    public void resetForNextBatch() {
        _index = 0;
    }

}
