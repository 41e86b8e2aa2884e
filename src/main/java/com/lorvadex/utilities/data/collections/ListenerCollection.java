package com.lorvadex.utilities.data.collections;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe collection of registered listeners
 * 
 * @param <TListener>
 */
public class ListenerCollection<TListener> implements Iterable<TListener>
{
    // Listener list
    protected final Object _listenerListLock = new Object();
    /**
     * A copy-on-write list, so iterating over it never throws ConcurrentModificationException when
     * the list changes.
     */
    protected final CopyOnWriteArrayList<TListener> _listenerList = new CopyOnWriteArrayList<>();
    
    /**
     * Adds a listeners
     * 
     * @param listener - Listener to register
     * @returns Index (zero based) of the listener on success, -1 if the listener
     *          failed to register; Index may be different than the size of the
     *          listener collection
     * @throws IllegalArgumentException
     */
    public int addListener(final TListener listener)
    {
        // Null listeners are refused so that notification loops never meet null.
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (_listenerListLock)
        {
            // Adding the same listener twice is a no-op; the existing index is returned.
            if (_listenerList.contains(listener))
            {
                return _listenerList.indexOf(listener);
            }
            else if (_listenerList.add(listener))
            {
                // Within the lock, the listener just appended is last, so its index is size minus
                // one.
                return _listenerList.size() - 1;
            }

            return -1;
        }
    }

    /**
     * Removes all listeners
     */
    public void clear()
    {
        synchronized (_listenerListLock)
        {
            _listenerList.clear();
        }
    }

    /**
     * Indicates if the list is empty
     * 
     * @return Empty state
     */
    public boolean isEmpty()
    {
        synchronized (_listenerListLock)
        {
            return _listenerList.isEmpty();
        }
    }

    @Override
    public Iterator<TListener> iterator()
    {
        // Iterates over a snapshot, so later adds and removes are not seen by this iterator.
        return _listenerList.iterator();
    }

    /**
     * Removes the indicated event listener
     * 
     * @param index - index (zero based) of the ListeningCollection
     */
    public void removeListener(final int index)
    {
        synchronized (_listenerListLock)
        {
            // Throws IndexOutOfBoundsException for a bad index.
            _listenerList.remove(index);
        }
    }

    /**
     * Removes the indicated event listener
     * 
     * @param listener - Listener to remove
     */
    public void removeListener(final TListener listener)
    {
        synchronized (_listenerListLock)
        {
            // Removing a listener that is not registered does nothing.
            _listenerList.remove(listener);
        }
    }
}
