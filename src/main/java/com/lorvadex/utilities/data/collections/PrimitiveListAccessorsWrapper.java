/*
 * Lets a plain List be read with the typed getters, so getInteger(2), for example, converts
 * element 2 to an int. Every List method forwards unchanged to the wrapped list, which is kept by
 * reference, so a change made through either one shows in both. getValue treats the Integer key as
 * a list index.
 */
package com.lorvadex.utilities.data.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PrimitiveListAccessorsWrapper<TValue> extends PrimitiveCollectionAccessorsBase<Integer> implements List<TValue> {
    /**
     * Package-private and not final; it holds the list the constructor was given.
     */
    List<TValue> _baseList;

    /**
     * Only code in this package can create a wrapper. A null list is accepted here and fails only
     * when first used.
     */
    PrimitiveListAccessorsWrapper(final List<TValue> list) {
        _baseList = list;
    }

    @Override
    public void add(final int index, final TValue value) {
        _baseList.add(index, value);
    }

    @Override
    public boolean add(final TValue value) {
        return _baseList.add(value);
    }

    @Override
    public boolean addAll(final Collection<? extends TValue> values) {
        return _baseList.addAll(values);
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends TValue> collection) {
        return _baseList.addAll(index, collection);
    }

    @Override
    public void clear() {
        _baseList.clear();
    }

    @Override
    public boolean contains(final Object value) {
        return _baseList.contains(value);
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        return _baseList.containsAll(collection);
    }

    @Override
    public TValue get(final int index) {
        return _baseList.get(index);
    }

    @Override
    protected Object getValue(Integer key) {
        // The Integer key is unboxed into a list index, so a null key throws NullPointerException,
        // and an index outside 0..size-1 throws IndexOutOfBoundsException from the list. This
        // happens inside getValue, before any conversion, so even the safeGet getters with
        // defaults pass the exception on.
        return _baseList.get(key);
    }

    @Override
    public int indexOf(final Object value) {
        return _baseList.indexOf(value);
    }

    @Override
    public boolean isEmpty() {
        return _baseList.isEmpty();
    }

    @Override
    public Iterator<TValue> iterator() {
        return _baseList.iterator();
    }

    @Override
    public int lastIndexOf(final Object value) {
        return _baseList.lastIndexOf(value);
    }

    @Override
    public ListIterator<TValue> listIterator() {
        return _baseList.listIterator();
    }

    @Override
    public ListIterator<TValue> listIterator(final int index) {
        return _baseList.listIterator(index);
    }

    @Override
    public TValue remove(final int index) {
        return _baseList.remove(index);
    }

    @Override
    public boolean remove(final Object value) {
        return _baseList.remove(value);
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        return _baseList.removeAll(collection);
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        return _baseList.retainAll(collection);
    }

    @Override
    public TValue set(final int index, final TValue value) {
        return _baseList.set(index, value);
    }

    @Override
    public int size() {
        return _baseList.size();
    }

    @Override
    public List<TValue> subList(final int fromIndex, final int toIndex) {
        // The sublist is the wrapped list's own view and is not wrapped again, so it has no typed
        // getters.
        return _baseList.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return _baseList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return _baseList.toArray(array);
    }

}
