/*
 * Sends list change events to every listener registered in the inherited ListenerCollection. It
 * holds that collection's lock for the whole loop, so adding or removing a listener waits until
 * delivery ends. Each listener receives its specific callback and then onCollectionChanged before
 * the next listener is called, while notifyCollectionChanged sends only the latter.
 */
package com.lorvadex.utilities.data.collections;

import com.lorvadex.utilities.data.collections.listeners.IListListener;

public class ListListenerCollection<T> extends ListenerCollection<IListListener<T>>
{
    public void notifyCollectionChanged()
    {
        synchronized (_listenerListLock)
        {
            for (IListListener<T> listener : _listenerList)
            {
                listener.onCollectionChanged();
            }
        }
    }

    public void notifyItemAdded(final T item, final int index)
    {
        synchronized (_listenerListLock)
        {
            for (IListListener<T> listener : _listenerList)
            {
                listener.onItemAdded(index, item);
                listener.onCollectionChanged();
            }
        }
    }

    public void notifyItemModified(final T item, final int index)
    {
        synchronized (_listenerListLock)
        {
            for (IListListener<T> listener : _listenerList)
            {
                listener.onItemModified(index, item);
                listener.onCollectionChanged();
            }
        }
    }

    /**
     * Removal events carry the item but no index.
     */
    public void notifyItemRemoved(final T item)
    {
        synchronized (_listenerListLock)
        {
            for (IListListener<T> listener : _listenerList)
            {
                listener.onItemRemoved(item);
                listener.onCollectionChanged();
            }
        }
    }
}
