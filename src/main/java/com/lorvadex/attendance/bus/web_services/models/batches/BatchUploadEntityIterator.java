package com.lorvadex.attendance.bus.web_services.models.batches;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;

import java.util.Iterator;

/**
 * Iterator responsible for returning items that represent existing
 * EntityIdentity records from a list ready to be uploaded via web service calls
 * which make use of the BatchUploadItem class to associate unique identifiers
 * with specific entity objects.
 *
 */
public class BatchUploadEntityIterator<T extends EntityIdentity> implements IBatchUploadItemIterator<T> {

    /**
     * The iterator for all the items which are wrapped into the
     * BatchUploadItem instances returned by this iterator.
     */
    protected Iterator<T> _itemIterator;

    /**
     * Reads the items once through a single iterator; the instance cannot be restarted.
     */
    public BatchUploadEntityIterator(Iterable<T> items) {
        _itemIterator = items.iterator();
    }

    @Override
    public boolean hasNext() {
        return _itemIterator.hasNext();
    }

    @Override
    public BatchUploadItem<T> next() {
        T item = _itemIterator.next();
        // The key is the entity Id as text, e.g. Id 17 gives key "17", so response items can be
        // matched back to their entity.
        return new BatchUploadItem<>(String.valueOf(item.Id), item);
    }

    @Override
    public void remove() {
        // Removes from the underlying collection, if its iterator supports removal.
        _itemIterator.remove();
    }

}
