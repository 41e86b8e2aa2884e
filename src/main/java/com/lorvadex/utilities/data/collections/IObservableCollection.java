package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.data.collections.listeners.ICollectionListener;

import java.util.Collection;

/**
 * Interface for classes which are observable collections. Extends the Java
 * Collection interface with the added ability to notify listeners when the
 * collection changes.
 *
 */
public interface IObservableCollection<T> extends Collection<T> {
    /**
     * Adds an event listener to this collection.
     *
     * @param listener
     *        Listener to add
     */
    public void addCollectionListener(ICollectionListener<T> listener);

    /**
     * Removes an event listener from this collection.
     *
     * @param listener
     *        Listener to remove
     */
    public void removeCollectionListener(ICollectionListener<T> listener);
}
