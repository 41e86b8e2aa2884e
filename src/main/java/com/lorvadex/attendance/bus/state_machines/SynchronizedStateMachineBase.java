/*
 * Wraps the stateless4j StateMachine so state reads and every fire variant go through the public
 * Lock monitor, and records the state and trigger in effect before each transition. Subclasses can
 * hold Lock across a read-then-fire sequence to make it atomic with respect to other callers of
 * these methods.
 */
package com.lorvadex.attendance.bus.state_machines;

import android.support.annotation.CallSuper;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters2;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters3;

public abstract class SynchronizedStateMachineBase<TState, TTrigger> extends StateMachine<TState, TTrigger> {

    //region Member variables

    public final Object Lock = new Object();

    /**
     * Both stay null until the first fire; the getters below read them without Lock.
     */
    private TState _previousState = null;
    private TTrigger _previousTrigger = null;

    //endregion

    public SynchronizedStateMachineBase(TState initialState) {
        super(initialState);
    }

    public SynchronizedStateMachineBase(TState initialState, StateMachineConfig<TState, TTrigger> machineConfig) {
        super(initialState, machineConfig);
    }

    public TState getPreviousState() {
        return _previousState;
    }

    public TTrigger getPreviousTrigger() {
        return _previousTrigger;
    }

    //region Overrides

    @Override
    @CallSuper
    public TState getState() {

        synchronized (Lock) {

            return super.getState();
        }
    }

    @Override
    @CallSuper
    public boolean isInState(TState state) {

        synchronized (Lock) {

            return super.isInState(state);
        }
    }

    @Override
    @CallSuper
    public void fire(TTrigger trigger) {

        synchronized (Lock) {

            // Recorded before super.fire, so they hold the pre-transition values even if the
            // transition is rejected and throws; for example, firing SignIn from NotSignedIn
            // leaves the previous state as NotSignedIn.
            _previousState = getState();
            _previousTrigger = trigger;

            super.fire(trigger);
        }
    }

    @Override
    @CallSuper
    public <TArg0> void fire(TriggerWithParameters1<TArg0, TState, TTrigger> trigger, TArg0 arg0) {

        synchronized (Lock) {

            // Parameterized fires update only the previous state, so getPreviousTrigger still
            // returns the last plain trigger fired.
            _previousState = getState();

            super.fire(trigger, arg0);
        }
    }

    @Override
    @CallSuper
    public <TArg0, TArg1> void fire(TriggerWithParameters2<TArg0, TArg1, TState, TTrigger> trigger, TArg0 arg0, TArg1 arg1) {

        synchronized (Lock) {

            _previousState = getState();

            super.fire(trigger, arg0, arg1);
        }
    }

    @Override
    @CallSuper
    public <TArg0, TArg1, TArg2> void fire(TriggerWithParameters3<TArg0, TArg1, TArg2, TState, TTrigger> trigger, TArg0 arg0, TArg1 arg1, TArg2 arg2) {

        synchronized (Lock) {

            _previousState = getState();

            super.fire(trigger, arg0, arg1, arg2);
        }
    }

    //endregion
}
