package com.lorvadex.utilities.data.collections.listeners;

/**
 * Receives the changes made to an observable list, with the position of the item where known.
 */
public interface IListListener<T> extends ICollectionListener<T> {

	/**
	 * These overload the callbacks of ICollectionListener, so an implementation must provide both
	 * forms.
	 */
	void onItemAdded(int addedItemIndex, T addedItem);

	void onItemModified(int modifiedItemIndex, T modifiedItem);

	void onItemRemoved(int removedItemIndex, T removedItem);
}
