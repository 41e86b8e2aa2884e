package com.lorvadex.attendance.bus.web_services.models.batches;

import java.util.Iterator;

/**
 * Interface class inheriting from the Java Iterator<> class that is
 * specifically used to return sets of records instead of single records. This
 * provides a way to easily work with indeterminate amount of records in a
 * standard way that allows for easy processing using batch-based operations.
 */
public interface IBatchIterator<TItem> extends Iterator<BatchList<TItem>> {

}
