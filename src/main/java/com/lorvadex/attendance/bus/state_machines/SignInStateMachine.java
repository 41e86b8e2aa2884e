/*
 * Drives user sign-in as a process-wide singleton state machine: signInAsync queues a SignInTask,
 * the task's callbacks fire triggers, and processStateMachine turns the resulting state into
 * listener callbacks. The task listener fires SignIn when the task starts, and SignedIn,
 * SignInFailed or SignInCanceled when it completes, each followed by processStateMachine. The
 * failed state is transient: after onSignInFailed is sent, the machine falls back to NotSignedIn
 * and sends onNotSignedIn. Its cancellation token descends from the application's token, and reset
 * cancels both the token and any running task.
 */
package com.lorvadex.attendance.bus.state_machines;

import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.services.ConcurrentTaskService;
import com.lorvadex.attendance.bus.tasks.SignInTask;
import com.lorvadex.attendance.bus.web_services.models.authentication.BasicCredentialsAuthTokenRequestModel;
import com.lorvadex.attendance.bus.web_services.models.authentication.CardCredentialsAuthTokenRequestModel;
import com.lorvadex.device.services.TaskPriorities;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskStartingEventArgs;

public class SignInStateMachine extends AsynchronousStateMachineBase<SignInStateMachine.States, SignInStateMachine.Triggers, SignInStateMachine.IStateListener> {

    /// region Enums

    public enum States {
        NotSignedIn,
        SignedIn,
        SignInFailed,
        SigningIn,
    }

    /// endregion

    /// region Listener Interface

    public interface IStateListener {

        void onNotSignedIn();

        void onSignedIn();

        void onSignInFailed(SignInTask task, SignInTask.SignInResult result);

        void onSigningIn();
    }

    /// endregion

    public enum Triggers {
        NotSignedIn,
        SignedIn,
        SignInFailed,
        SignInCanceled,
        SignIn
    }

    public static final String TAG = "SignInStateMachine";

    /**
     * Shared instance; disposeInstance sets it to null so the next getInstance builds a fresh
     * machine.
     */
    private static SignInStateMachine _instance;
    private static final Object _instanceLock = new Object();

    private SignInTask _signInTask;

    /// region Constructors

    public SignInStateMachine() {

        // Uses the application state machine's token as the parent of this machine's own token.
        super(States.NotSignedIn, ApplicationStateMachine.getInstance().getAppCancellationToken());

        // Initial State
        this.configure(States.NotSignedIn)
                .permit(Triggers.SignIn, States.SigningIn)
                .permitReentry(Triggers.NotSignedIn);

        // SignIn is permitted only from NotSignedIn, and from SignInFailed through its superstate;
        // stateless4j throws on a trigger a state has not been configured for.
        this.configure(States.SigningIn)
                .permit(Triggers.SignedIn, States.SignedIn)
                .permit(Triggers.SignInCanceled, States.NotSignedIn)
                .permit(Triggers.SignInFailed, States.SignInFailed);

        this.configure(States.SignedIn)
                .permit(Triggers.NotSignedIn, States.NotSignedIn);

        // As a substate of NotSignedIn it also accepts NotSignedIn's triggers, so firing
        // NotSignedIn here moves back to NotSignedIn and firing SignIn starts a new attempt.
        this.configure(States.SignInFailed)
                .substateOf(States.NotSignedIn)
                .permitReentry(Triggers.SignInFailed);
    }

    /// endregion

    /// region Singleton Methods

    public static void disposeInstance() {

        synchronized (_instanceLock) {

            if (_instance != null) {

                _instance.dispose();

                _instance = null;
            }
        }
    }

    public static SignInStateMachine getInstance() {
        return getInstance(true);
    }

    public static SignInStateMachine getInstance(boolean createIfNull) {

        // The unsynchronized test skips the lock once the instance exists, and the test inside the
        // lock stops two threads from both constructing one. With createIfNull false this returns
        // null when no instance exists.
        if (_instance == null && createIfNull) {

            synchronized (_instanceLock) {

                if (_instance == null) {

                    _instance = new SignInStateMachine();
                }
            }
        }

        return _instance;
    }

    /// endregion

    /// region Methods

    @Override
    public void processStateMachine(Object... args) {

        // Lock is the same monitor fire uses, so the state cannot change through this class
        // mid-switch; the recursive call below reenters it.
        synchronized (Lock) {

            switch (getState()) {

                case NotSignedIn:

                    notifyListeners(new Action1<IStateListener>() {
                        @Override
                        public void invoke(IStateListener listener) {
                            listener.onNotSignedIn();
                        }
                    });

                    break;

                case SignedIn:

                    notifyListeners(new Action1<IStateListener>() {
                        @Override
                        public void invoke(IStateListener listener) {
                            listener.onSignedIn();
                        }
                    });

                    break;

                case SigningIn:

                    notifyListeners(new Action1<IStateListener>() {
                        @Override
                        public void invoke(IStateListener listener) {
                            listener.onSigningIn();
                        }
                    });

                    break;

                case SignInFailed:

                    try {

                        // With no task, for example after reset cleared it, the failure callback
                        // is skipped but the fallback below still runs.
                        if (_signInTask != null) {

                            final SignInTask.SignInResult result = _signInTask.getResult();

                            notifyListeners(new Action1<IStateListener>() {
                                @Override
                                public void invoke(IStateListener listener) {
                                    listener.onSignInFailed(_signInTask, result);
                                }
                            });
                        }

                    } finally {

                        // Runs even if a listener throws, so the machine never stays in
                        // SignInFailed: firing NotSignedIn lands in NotSignedIn, and the recursive
                        // call then sends onNotSignedIn, so listeners see onSignInFailed followed
                        // by onNotSignedIn.
                        _signInTask = null;

                        fire(Triggers.NotSignedIn);

                        processStateMachine();
                    }

                    break;
            }
        }
    }

    @Override
    protected void reset() {

        // Cancels the machine token and creates a new one before the task itself is cancelled.
        super.reset();

        SignInTask task = _signInTask;

        if (task != null) {

            task.cancel();
        }

        _signInTask = null;

        synchronized (Lock) {

            // NotSignedIn is permitted from SignedIn, NotSignedIn and SignInFailed but not from
            // SigningIn, so a reset during SigningIn leaves the state there.
            if (canFire(Triggers.NotSignedIn)) {

                fire(Triggers.NotSignedIn);
            }
        }
    }

    /// endregion

    /// region Sign In

    public void signInAsync(BasicCredentialsAuthTokenRequestModel authTokenRequest) {

        // Checks only the task slot, not the machine state.
        if (isReadyForSignIn()) {

            _signInTask = new SignInTask(authTokenRequest);
            // Gives the task the current token so reset or dispose can cancel it.
            _signInTask.setCancellationToken(getCancellationToken());

            // The listener is added before enqueueing so the starting callback cannot be missed.
            attachSignInTask(_signInTask);

            ConcurrentTaskService.enqueueTaskAsync(_signInTask, TaskPriorities.High);
        }
    }

    public void signInAsync(CardCredentialsAuthTokenRequestModel authTokenRequestModel) {

        if (isReadyForSignIn()) {

            _signInTask = new SignInTask(authTokenRequestModel);
            _signInTask.setCancellationToken(getCancellationToken());

            attachSignInTask(_signInTask);

            ConcurrentTaskService.enqueueTaskAsync(_signInTask, TaskPriorities.High);
        }
    }

    private void attachSignInTask(SignInTask signInTask) {

        signInTask.addListener(new BasicTaskListener<Void, Void, SignInTask.SignInResult>() {
            @Override
            public void onTaskCompleted(Task<?, Void, Void, SignInTask.SignInResult> task, TaskCompletedEventArgs<SignInTask.SignInResult> args) {

                // A cancelled task fires SignInCanceled, which returns SigningIn to NotSignedIn.
                if (task.isCanceled()) {

                    fire(Triggers.SignInCanceled);

                } else {

                    SignInTask.SignInResult result = args.getResult();

                    // A null result counts as a failure, the same as one with Successful false.
                    if (result != null && result.Successful) {

                        fire(Triggers.SignedIn);

                    } else {

                        fire(Triggers.SignInFailed);
                    }
                }

                processStateMachine();
            }

            @Override
            public void onTaskStarting(Task<?, Void, Void, SignInTask.SignInResult> task, TaskStartingEventArgs args) {

                // Moves NotSignedIn or SignInFailed to SigningIn so listeners get onSigningIn.
                fire(Triggers.SignIn);

                processStateMachine();
            }

            @Override
            public void onTaskFailed(Task<?, Void, Void, SignInTask.SignInResult> task, TaskFailedEventArgs args) {
                // Only logs; no trigger is fired here, so the state is left as it was.
                LogUtility.logError(TAG, args);
            }
        });
    }

    public boolean isReadyForSignIn() {
        SignInTask task = _signInTask;
        // Ready when no task has been created yet or the last one reports it can run again.
        return task == null || task.isAvailableForExecution();
    }

    /// endregion
}
