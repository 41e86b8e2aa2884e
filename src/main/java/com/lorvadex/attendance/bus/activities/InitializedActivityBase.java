/*
 * Base class for screens that need the application to be initialized first, with the check rerun
 * on every resume. If the state machine reports NotInitialized, the screen replaces the task with
 * InitializeAppActivity and finishes itself. Otherwise it marks itself initialized and calls the
 * subclass hook, and when signed in with the location preference on, it enables background
 * location reporting. Subclasses must call super.onResume, as @CallSuper enforces, or none of this
 * runs.
 */
package com.lorvadex.attendance.bus.activities;

import android.content.Intent;
import android.support.annotation.CallSuper;

import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.services.LocationService;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

public abstract class InitializedActivityBase extends ActivityBase {
    /**
     * Set to true the first time an Initialized state is seen; nothing here ever resets it.
     */
    private boolean _isInitialized = false;



    public InitializedActivityBase(String logTag) {
        super(logTag);
    }



    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        processStateMachine();
    }



    /**
     * Called on each resume while the machine is in Initialized or one of its substates, so it can
     * run many times.
     */
    protected abstract void onInitialized();



    public boolean isInitialized() {
        return _isInitialized;
    }



    private void processStateMachine() {
        ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance();

        // If there is no state machine instance, the whole check is skipped and _isInitialized
        // keeps its previous value.
        if (stateMachine != null) {
            // The state reads, onInitialized and the location call all run while holding the
            // machine's Lock.
            synchronized (stateMachine.Lock) {
                // An exact equality test, whereas the later checks use isInState, which also
                // matches substates.
                if (stateMachine.getState().equals(ApplicationStateMachine.States.NotInitialized)) {
                    // the application has not been initialized, launch the InitializeAppActivity
                    Intent intent = new Intent(this, InitializeAppActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Clearing the task removes this screen and every other screen, so
                    // InitializeAppActivity starts alone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // the application has been initialized, resume normal processing
                    if (stateMachine.isInState(ApplicationStateMachine.States.Initialized)) {
                        // SignedIn and the other sign-in states are substates of Initialized, so
                        // onInitialized runs in them too.
                        _isInitialized = true;
                        onInitialized();
                    }

                    // Reporting is enabled again on every resume while signed in with the
                    // preference on; a false preference does not disable it here.
                    if (stateMachine.isInState(ApplicationStateMachine.States.SignedIn)) {
                        if (Preferences.User.getLocationReportingEnabled()) {
                            // Enable location reporting with the background location request
                            LocationService.getInstance().enableLocationReporting(
                                    LocationService.getLocationRequestForBackground());
                        }
                    }
                }
            }
        }
    }
}
