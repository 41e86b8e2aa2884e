package com.lorvadex.attendance.bus.web_services.models.batches;

import java.util.ArrayList;

/** Base class for all Batch*List specific implementations. */
public class BatchList<T> extends ArrayList<T> {

    /** Default batch size to process (if none is specified). */
    public static final int DEFAULT_BATCH_SIZE = 100;

    /** Constructor that uses the default batch size. */
    public BatchList() {
        // Default of 100 is only the initial capacity; the list can still grow beyond it.
        this(BatchList.DEFAULT_BATCH_SIZE);
    }

    /** Constructor allowing for a custom batch size to be specified. */
    public BatchList(int size) {
        // The size sets the ArrayList capacity, not a limit; BatchIterator enforces the per-batch
        // count itself.
        super(size);
    }

}
