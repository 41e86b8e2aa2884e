package com.lorvadex.utilities.data.collections;

import java.util.Iterator;

/**
 * Hands every call on to the wrapped iterator; a subclass overrides what it needs to change.
 */
public class IteratorWrapper<T> implements Iterator<T> {

	/**
	 * Protected so that a subclass can reach or replace the wrapped iterator.
	 */
	protected Iterator<T> _iterator;

	public IteratorWrapper(final Iterator<T> iterator) {
		_iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return _iterator.hasNext();
	}

	@Override
	public T next() {
		return _iterator.next();
	}

	@Override
	public void remove() {
		// Whether removal works is up to the wrapped iterator.
		_iterator.remove();
	}
}
