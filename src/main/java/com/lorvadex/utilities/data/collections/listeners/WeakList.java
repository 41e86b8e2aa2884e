package com.lorvadex.utilities.data.collections.listeners;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list that holds its items weakly, so it keeps none of them alive. Iterating
 * gives null for an item that has been collected.
 */
public class WeakList<T> implements Iterable<T> {

	/**
	 * Copy-on-write lets items be added while another thread iterates. An iterator sees the list
	 * as it was when the iterator was made.
	 */
	private final CopyOnWriteArrayList<WeakReference<T>> _references = new CopyOnWriteArrayList<>();

	public void add(final T item) {
		_references.add(new WeakReference<>(item));
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<WeakReference<T>> references = _references.iterator();

		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return references.hasNext();
			}

			@Override
			public T next() {
				// Gives null once the item has been collected, so callers must check each item.
				return references.next().get();
			}

			@Override
			public void remove() {
				// Removal is refused because iteration runs over a snapshot of the list.
				throw new UnsupportedOperationException();
			}
		};
	}
}
