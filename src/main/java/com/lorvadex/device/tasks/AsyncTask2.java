package com.lorvadex.device.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple extension of {@link android.os.AsyncTask} that provides
 * observer-pattern support to {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;} instances.
 *
 * @param <TParams> The type of the parameters sent to the task upon execution.
 * @param <TProgress> The type of the progress units published during the background computation.
 * @param <TResult> The type of the result of the background computation.
 * @see android.os.AsyncTask
 */
public abstract class AsyncTask2<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {

    /**
     * Guards _taskListeners; every access that holds it sees the list consistently, but subclasses
     * reading the protected field directly bypass it.
     */
    private final Object _listenerListLock = new Object();
    /**
     * Set while the one-argument cancel callback delegates to the no-argument one.
     */
    private boolean _cancelledWithResult = false;
    /**
     * Duplicates are allowed, and a listener added twice is notified twice per event.
     */
    protected List<IAsyncTaskListener<TProgress, TResult>> _taskListeners = new ArrayList<IAsyncTaskListener<TProgress, TResult>>();

    /**
     * Simple constructor.
     */
    public AsyncTask2() {
        super();
    }

    /**
     * Constructor that allows for providing an array of initial {@link IAsyncTaskListener 
     * IAsyncTaskListener&lt;TProgress, TResult&gt;} instances to the {@link AsyncTask2} at the time
     * of instantiation.
     * 
     * @param listeners An array of {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, 
     * TResult&gt;} instances. Can be <b><em>null</em></b>.
     */
    @SafeVarargs
    public AsyncTask2(final IAsyncTaskListener<TProgress, TResult>... listeners) {
        this();

        // Null elements of the varargs array are added as-is and will throw when notified, where
        // the exception is caught and printed.
        if(listeners != null) {
            synchronized (_listenerListLock) {
                for (int i = 0; i < listeners.length; ++i) {
                    _taskListeners.add(listeners[i]);
                }
            }
        }
    }
    
    /**
     * Constructor that allows for providing an {@link Iterable Iterable&lt;T&gt;} of initial 
     * {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;} instances to the 
     * {@link AsyncTask2} at the time of instantiation.
     * 
     * @param listeners An {@link Iterable Iterable&lt;T&gt;} of {@link IAsyncTaskListener 
     * IAsyncTaskListener&lt;TProgress, TResult&gt;} instances. Can be <b><em>null</em></b>.
     */
    public AsyncTask2(final Iterable<IAsyncTaskListener<TProgress, TResult>> listeners) {
        this();

        // This overload skips null elements and adds without taking the lock, which is only safe
        // because no other thread can hold the object during construction.
        if(listeners != null) {
            for(IAsyncTaskListener<TProgress, TResult> listener : listeners) {
                if(listener != null) {
                    _taskListeners.add(listener);
                }
            }
        }
    }

    /**
     * Tells this {@link AsyncTask2} to add a {@link IAsyncTaskListener IAsyncTaskListener&lt;
     * TProgress, TResult&gt;} to this {@link AsyncTask2}'s internal list.
     *
     * @param listener An {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, 
     * TResult&gt;}.
     *
     * @return Returns <b><em>true</em></b> on success.
     */
    public boolean addTaskListener(final IAsyncTaskListener<TProgress, TResult> listener) {

        // Nulls are refused so the notify loops never call a method on a null listener.
        if(listener == null) {
            return false;
        }

        synchronized (_listenerListLock) {
            return _taskListeners.add(listener);
        }

    }

    /**
     * Tells this {@link AsyncTask2} to clear its internal list of {@link IAsyncTaskListener 
     * IAsyncTaskListener&lt;TProgress, TResult&gt;} instances.
     */
    public void clearTaskListeners() {
        synchronized (_listenerListLock) {
            _taskListeners.clear();
        }
    }

    /**
     * Gets the {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;} instance
     * at the specified <em><b>index</b></em>.
     *
     * @param index The index of the {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, 
     * TResult&gt;} to retrieve.
     *
     * @return Returns an {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;}
     * instance at the specified <em>{@code index}</em> in this {@link AsyncTask2}'s 
     * {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;} list.
     */
    public IAsyncTaskListener<TProgress, TResult> getTaskListener(final int index) {
        synchronized (_listenerListLock) {
            // Throws IndexOutOfBoundsException for an index outside 0..size-1.
            return _taskListeners.get(index);
        }
    }

    /**
     * Notifies this {@link AsyncTask2}'s listeners that the task has been cancelled.
     *
     * @param result The delta result of the task just cancelled.
     */
    protected final void notifyCanceled(TResult result) {

        // The lock is held while listeners run, so a listener that adds or removes listeners from
        // another thread blocks; the loop walks a copy, so doing so from the same thread does not
        // disturb the iteration.
        synchronized (_listenerListLock) {
            for (IAsyncTaskListener<TProgress, TResult> listener : new ArrayList<IAsyncTaskListener<TProgress, TResult>>(_taskListeners)) {
                // A throwing listener is caught so the remaining listeners still receive the
                // event.
                try {
                    listener.onCanceled(result);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notifies this {@link AsyncTask2}'s listeners that the task has completed.
     *
     * @param result The result of the task.
     */
    protected final void notifyPostExecute(TResult result) {
        synchronized (_listenerListLock) {
            for (IAsyncTaskListener<TProgress, TResult> listener : new ArrayList<IAsyncTaskListener<TProgress, TResult>>(_taskListeners)) {
                try {
                    listener.onPostExecute(result);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notifies this {@link AsyncTask2}'s listeners that the task has just started.
     */
    protected final void notifyPreExecute() {
        synchronized (_listenerListLock) {
            for (IAsyncTaskListener<TProgress, TResult> listener : new ArrayList<IAsyncTaskListener<TProgress, TResult>>(_taskListeners)) {
                try {
                    listener.onPreExecute();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notifies this {@link AsyncTask2}'s listeners of progress updates.
     *
     * @param values The changed progress unit values.
     */
    protected final void notifyProgressUpdate(TProgress... values) {
        synchronized (_listenerListLock) {
            for (IAsyncTaskListener<TProgress, TResult> listener : new ArrayList<IAsyncTaskListener<TProgress, TResult>>(_taskListeners)) {
                try {
                    listener.onProgressUpdate(values);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The no-argument cancel callback reports a null result to listeners.
        if (!_cancelledWithResult) {
            notifyCanceled(null);
        }
    }

    @Override
    protected void onCancelled(TResult result) {
        _cancelledWithResult = true;
        try {
            super.onCancelled(result);
        }
        finally {
            _cancelledWithResult = false;
        }
        notifyCanceled(result);
    }

    @Override
    protected void onPostExecute(TResult result) {
        super.onPostExecute(result);
        notifyPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifyPreExecute();
    }

    @Override
    protected void onProgressUpdate(TProgress... values) {
        super.onProgressUpdate(values);
        notifyProgressUpdate(values);
    }

    /**
     * Tells this {@link AsyncTask2} to remove an {@link IAsyncTaskListener IAsyncTaskListener&lt;
     * TProgress, TResult&gt;} instance from the listener list at the specified <em><b>index</b></em>.
     *
     * @param index The index of the {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;}
     * instance to remove.
     */
    public void removeTaskListener(final int index) {
        synchronized (_listenerListLock) {
            // remove(int) is chosen here, not remove(Object), because the parameter is a primitive
            // int.
            _taskListeners.remove(index);
        }
    }

    /**
     * Tells this {@link AsyncTask2} to remove a specified {@link IAsyncTaskListener 
     * IAsyncTaskListener&lt;TProgress, TResult&gt;} from the listener list.
     *
     * @param listener An {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;} to
     * remove.
     *
     * @return Returns <b><em>true</em></b> on success.
     */
    public boolean removeTaskListener(final IAsyncTaskListener<TProgress, TResult> listener) {

        if(listener == null) {
            return false;
        }

        synchronized (_listenerListLock) {
            return _taskListeners.remove(listener);
        }

    }

}
