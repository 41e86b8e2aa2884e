package com.lorvadex.attendance.bus.web_services.models.batches;

import java.util.Iterator;

/**
 * Iterator responsible for returning sets of items cached in "batch lists".
 * This class makes it easy to work with an indeterminate amount of items and
 * allows sets of items to be processed with any web services (or functions)
 * that support batch-based operations.
 *
 */
public class BatchIterator<T> implements IBatchIterator<T> {

    /** The total amount of records included in each batch we're returning. */
    protected int _batchSize;

    /** The current number of items included in the current batch. */
    protected int _count;

    /**
     * The iterator for all the items available in the base class which is used
     * to construct the batch list instances returned by this iterator.
     */
    protected Iterator<T> _itemsIterator;

    /** Internal list of items which are returned one batch at a time. */
    protected BatchList<T> _batchList;

    /**
     * Uses BatchList.DEFAULT_BATCH_SIZE (100) items per batch.
     */
    public BatchIterator(Iterable<T> items) {
        this(items, BatchList.DEFAULT_BATCH_SIZE);
    }

    public BatchIterator(Iterable<T> items, int batchSize) {
        this(items.iterator(), batchSize);
    }

    public BatchIterator(Iterator<T> items) {
        this(items, BatchList.DEFAULT_BATCH_SIZE);
    }

    /**
     * A batch size of zero or less makes next() add nothing while items remain, so hasNext() stays
     * true and a caller looping on it never ends.
     */
    public BatchIterator(Iterator<T> items, int batchSize) {
        _itemsIterator = items;
        _batchSize = batchSize;
        // A single list instance is built once and returned by every next() call; callers must
        // finish with or copy a batch before asking for the next one.
        _batchList = new BatchList<T>(batchSize);
    }

    @Override
    public boolean hasNext() {
        // True only while unread source items remain; the final partial batch is returned by the
        // call that empties the source.
        return _itemsIterator.hasNext();
    }

    @Override
    public BatchList<T> next() {
        // Empty out the current batch list; the same list instance is reused
        // for every batch, so items from the prior batch must not leak into
        // the current one.
        _batchList.clear();

        // Keep adding items one at a time to the internal batch list until
        // we either finish reading all records (in which case we're finished)
        // or until we've reached the configured batch size (past which we start
        // a new batch when we're called again).
        while (_itemsIterator.hasNext()) {
            // With a batch size of 100 and 250 items, the calls return 100, 100 and 50 items; the
            // count resets only when the size is reached with items still left.
            if (_count >= _batchSize) {
                // Reset the count after the batch size is reached so that
                // we can start the cycle over with the next call.
                _count = 0;

                // End this batch; next call will start a new batch.
                break;
            }
            _batchList.add(_itemsIterator.next());
            _count++;
        }
        // If the source is already empty this returns the cleared, empty list instead of throwing,
        // unlike the Iterator contract.
        return _batchList;
    }

    /**
     * Removal is ignored; batches cannot be removed through this iterator.
     */
    @Override
    public void remove() {
    }

}
