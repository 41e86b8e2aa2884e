package com.lorvadex.utilities.data.collections.listeners;

/**
 * Receives the changes made to an observable collection.
 */
public interface ICollectionListener<T> {

	void onCollectionChanged();

	void onItemAdded(T addedItem);

	void onItemModified(T modifiedItem);

	void onItemRemoved(T removedItem);
}
