package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.data.collections.listeners.IListListener;

import java.util.List;

/**
 * Interface for classes which are observable lists. Extends the Java List
 * interface with the added ability to notify listeners when the list changes.
 *
 */
public interface IObservableList<T> extends List<T> {
    /**
     * Adds an event listener to this list.
     *
     * @param listener
     *        Listener to add
     */
    public void addCollectionListener(IListListener<T> listener);

    /**
     * Removes an event listener from this list.
     *
     * @param listener
     *        Listener to remove
     */
    public void removeCollectionListener(IListListener<T> listener);
}
