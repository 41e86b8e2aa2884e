/*
 * Adds nothing to IterableBatchIterator; it only exposes the items-and-batch-size constructor
 * under this package's type.
 */
package com.lorvadex.attendance.bus.models;

import com.lorvadex.utilities.data.collections.IterableBatchIterator;

public class SerializableIterableBatchIterator<T> extends IterableBatchIterator<T> {
    public SerializableIterableBatchIterator(Iterable<T> items, int batchSize) {
        super(items, batchSize);
    }
}
