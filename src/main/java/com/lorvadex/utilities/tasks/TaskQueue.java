/*
 * Provides a task queue that forwards every Queue operation to an inner queue, a LinkedList unless
 * initializeQueue is overridden. Subclasses supply computeOverallProgress to fold their tasks'
 * progress into one value of the response type.
 */
package com.lorvadex.utilities.tasks;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public abstract class TaskQueue<TTaskProgress, TResponseProgress>
        implements Queue<Task<?, ?, ? extends TTaskProgress, ?>> {
    protected Queue<Task<?, ?, ? extends TTaskProgress, ?>> _taskQueue;

    /**
     * initializeQueue runs inside this constructor, before any subclass field initializers. An
     * override that reads its own fields would see them unset.
     */
    public TaskQueue() {
        super();

        initializeQueue();
    }

    @Override
    public boolean add(Task<?, ?, ? extends TTaskProgress, ?> task) {
        return _taskQueue.add(task);
    }

    @Override
    public boolean addAll(Collection<? extends Task<?, ?, ? extends TTaskProgress, ?>> taskCollection) {
        return _taskQueue.addAll(taskCollection);
    }

    @Override
    public boolean contains(Object task) {
        return _taskQueue.contains(task);
    }

    @Override
    public boolean containsAll(Collection<?> taskCollection) {
        return _taskQueue.containsAll(taskCollection);
    }

    @Override
    public void clear() {
        _taskQueue.clear();
    }

    public abstract TResponseProgress computeOverallProgress();

    /**
     * On an empty queue the LinkedList default throws NoSuchElementException from element() and
     * remove(). peek() and poll() return null.
     */
    @Override
    public Task<?, ?, ? extends TTaskProgress, ?> element() {
        return _taskQueue.element();
    }

    @Override
    public boolean isEmpty() {
        return _taskQueue.isEmpty();
    }

    protected void initializeQueue() {
        _taskQueue =
                new LinkedList<Task<?, ?, ? extends TTaskProgress, ?>>();
    }

    @Override
    public Iterator<Task<?, ?, ? extends TTaskProgress, ?>> iterator() {
        return _taskQueue.iterator();
    }

    /**
     * The default LinkedList is unbounded, so offer and add return true for each task, including
     * null ones.
     */
    @Override
    public boolean offer(Task<?, ?, ? extends TTaskProgress, ?> task) {
        return _taskQueue.offer(task);
    }

    @Override
    public Task<?, ?, ? extends TTaskProgress, ?> peek() {
        return _taskQueue.peek();
    }

    @Override
    public Task<?, ?, ? extends TTaskProgress, ?> poll() {
        return _taskQueue.poll();
    }

    @Override
    public Task<?, ?, ? extends TTaskProgress, ?> remove() {
        return _taskQueue.remove();
    }

    @Override
    public boolean remove(Object task) {
        return _taskQueue.remove(task);
    }

    @Override
    public boolean removeAll(Collection<?> taskCollection) {
        return _taskQueue.removeAll(taskCollection);
    }

    @Override
    public boolean retainAll(Collection<?> taskCollection) {
        return _taskQueue.retainAll(taskCollection);
    }

    @Override
    public int size() {
        return _taskQueue.size();
    }

    @Override
    public Object[] toArray() {
        return _taskQueue.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return _taskQueue.toArray(a);
    }
}
