/*
 * Base for state machines whose work runs on other threads: it keeps weakly held listeners and a
 * cancellation token derived from a parent token. Subclasses implement processStateMachine to
 * react to the current state and call notifyListeners, which works on a snapshot of the live
 * listeners taken under _listenersLock, so callbacks run without that lock held. reset swaps in a
 * new token after cancelling the old one, and dispose cancels the token and drops all listeners.
 */
package com.lorvadex.attendance.bus.state_machines;

import com.github.oxo42.stateless4j.StateMachineConfig;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.NestedCancellationToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AsynchronousStateMachineBase<TStates, TTriggers, TListener> extends SynchronizedStateMachineBase<TStates, TTriggers> {

    /// region Member Variables

    private List<WeakReference<TListener>> _listeners;

    /**
     * Replaced on each initialize, so tasks that took the token before a reset keep the cancelled
     * one.
     */
    private ICancellationToken _cancellationToken;
    private final Object _cancellationTokenLock = new Object();

    private final Object _listenersLock = new Object();

    private ICancellationToken _parentCancellationToken;

    /// endregion

    public AsynchronousStateMachineBase(TStates initialState, ICancellationToken parentCancellationToken) {
        super(initialState);
        _listeners = new ArrayList<>();
        _parentCancellationToken = parentCancellationToken;
        initialize();
    }

    public AsynchronousStateMachineBase(TStates initialState, StateMachineConfig<TStates, TTriggers> machineConfig, ICancellationToken parentCancellationToken) {
        super(initialState, machineConfig);
        _listeners = new ArrayList<>();
        _parentCancellationToken = parentCancellationToken;
        initialize();
    }

    /// region Setup Methods

    private void initialize() {

        synchronized (_cancellationTokenLock) {
            // Built from the parent token passed to the constructor.
            _cancellationToken = new NestedCancellationToken(_parentCancellationToken);
        }
    }

    /// endregion

    /// region Methods

    public void attach(TListener listener, boolean processStateMachine) {

        if (listener != null) {

            synchronized (_listenersLock) {
                // Removing any equal listener first keeps each listener in the list at most once,
                // so repeated attach calls do not double notifications.
                detach(listener);
                _listeners.add(new WeakReference<>(listener));
            }
        }

        // Lets a newly attached listener receive the callback for the current state straight away.
        if (processStateMachine) {
            processStateMachine();
        }
    }

    public void cancel() {

        if (_cancellationToken != null) {
            synchronized (_cancellationTokenLock) {
                if (_cancellationToken != null) {
                    _cancellationToken.cancel();
                }
            }
        }
    }

    public void clear() {

        if (_listeners.size() > 0) {
            synchronized (_listenersLock) {
                _listeners.clear();
            }
        }
    }

    public boolean detach(TListener listener) {

        boolean result = false;

        // Checked again inside the lock because this first size read is unsynchronized.
        if (_listeners.size() > 0) {

            synchronized (_listenersLock) {

                if (_listeners.size() > 0) {

                    Iterator<WeakReference<TListener>> iterator = _listeners.iterator();

                    while (iterator.hasNext()) {

                        WeakReference<TListener> wrlistener = iterator.next();

                        if (wrlistener != null) {

                            TListener tempListener = wrlistener.get();

                            // Entries whose referent has been collected are skipped but left in
                            // the list; only a live match by equals is removed, and the loop stops
                            // at the first one.
                            if (tempListener != null) {

                                if (tempListener.equals(listener)) {

                                    iterator.remove();

                                    result = true;

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public void dispose() {
        cancel();
        clear();
    }

    public abstract void processStateMachine(Object... args);

    protected ICancellationToken getCancellationToken() {
        synchronized (_cancellationTokenLock) {
            return _cancellationToken;
        }
    }

    protected List<TListener> getListeners() {

        List<TListener> result;

        synchronized (_listenersLock) {

            // Copies the live referents so notifyListeners can iterate without holding the lock
            // while other threads attach or detach.
            result = new ArrayList<>(_listeners.size());

            for (WeakReference<TListener> wrListener : _listeners) {

                if (wrListener != null) {

                    TListener listener = wrListener.get();

                    if (listener != null) {

                        result.add(listener);
                    }
                }
            }
        }

        return result;
    }

    protected void notifyListeners(Action1<TListener> onNotify) {

        for (TListener listener : getListeners()) {

            onNotify.invoke(listener);
        }
    }

    protected void reset() {

        synchronized (_cancellationTokenLock) {

            // Uses the same lock that cancel takes; Java monitors are reentrant, so the nested
            // acquisition in cancel does not block.
            cancel();
            initialize();
        }
    }

    /// endregion
}
