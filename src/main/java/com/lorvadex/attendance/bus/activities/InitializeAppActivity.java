/*
 * Startup screen that shows initialization progress and then hands off to either the main screen
 * or the sign-in screen. It registers with the ApplicationStateMachine singleton in onResume and
 * unregisters in onPause, so it receives state callbacks only between those two calls.
 * onNotInitialized asks the machine to start initialization. onInitialized and onSignedIn schedule
 * a delayed launch that replaces the whole task and finishes this activity. A nested dialog
 * fragment can show a Google Play services error dialog; the resolution result comes back through
 * onActivityResult, and dismissing the dialog finishes the activity.
 */
package com.lorvadex.attendance.bus.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.authentication.AuthenticationUtility;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;

/**
 * Activity that handles application initialization at startup. It shows the initialization status and acts as a
 * base context for the ApplicationStateMachine, which it listens to for messages related to initialization.
 */
public class InitializeAppActivity extends ActivityBase implements ApplicationStateMachine.IStateListener {
    /**
     * Pause that launchActivityWithDelay waits before starting the next screen; during it the
     * starting status text stays on screen.
     */
    private final static int ARTIFICIAL_SLEEP_DELAY_MILLIS = 500;
    /**
     * Passed to getErrorDialog, and matched in onActivityResult to pick out the resolution result
     * from any other result.
     */
    private final static int REQUEST_CODE_RESOLVE_API_ERROR = 1;
    /**
     * Bundle key under which _isResolvingApiError survives activity recreation.
     */
    private static final String STATE_RESOLVING_API_ERROR = "resolvingApiError";
    public static final String TAG = "InitializeAppActivity";
    private TextView _viewStatusText;
    /**
     * Restored in onCreate, saved in onSaveInstanceState and cleared in onDialogDismissed.
     */
    private boolean _isResolvingApiError = false;



    public InitializeAppActivity() {
        super(InitializeAppActivity.TAG);
    }



    /**
     * Receive the results of the dialog we show to resolve any Google API problems. If the problem was
     * resolved, attach to the state machine again. If it was not resolved, the user cancelled the resolution
     * process, therefore we close this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE_RESOLVE_API_ERROR) {
            if (resultCode == RESULT_OK) {
                // A successful resolution re-registers this activity with the state machine,
                // making the same call as onResume.
                ApplicationStateMachine.getInstance().attach(this, true);
            } else {
                // user clicked off the dialog, exit
                finish();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_app);

        // The cast requires the layout's status_text view to be a TextView.
        _viewStatusText = (TextView) findViewById(R.id.status_text);
        _viewStatusText.setText(App.getResourceString(R.string.status_initializing_with_ellipsis));

        // savedInstanceState is null on first creation; a missing key falls back to false.
        if (savedInstanceState != null) {
            _isResolvingApiError = savedInstanceState.getBoolean(STATE_RESOLVING_API_ERROR, false);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the attach in onResume, so a paused activity is not held as the state
        // machine's listener.
        ApplicationStateMachine.getInstance().detach(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateMachine.getInstance().attach(this, true);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_API_ERROR, _isResolvingApiError);
    }



    /**
     * Launch an activity after an artificial delay, if this activity is still in the foreground.
     * @param activityClass The class of the activity to launch.
     * @param delayInMillis The delay in milliseconds.
     */
    private void launchActivityWithDelay(final Class activityClass, final int delayInMillis) {
        // The sleep runs on the AsyncTask worker thread, which keeps the UI thread free;
        // onPostExecute then runs back on the UI thread, where starting an activity is allowed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(delayInMillis);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and onPostExecute still runs and can
                    // launch early.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // If the user left during the delay, nothing is launched and this activity is not
                // finished.
                if (isInForeground()) {
                    Intent intent = new Intent(App.getContext(), activityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task,
                    // so Back cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();
    }



    public void onInitialized() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                _viewStatusText.setText(getString(R.string.status_starting_with_ellipsis));

                // Valid cached credentials skip sign-in and go straight to MainActivity; otherwise
                // SignInActivity is shown. Both paths use the same 500 ms delay.
                if (AuthenticationUtility.areCachedCredentialsValid()) {
                    // launch MainActivity
                    launchActivityWithDelay(MainActivity.class, ARTIFICIAL_SLEEP_DELAY_MILLIS);
                } else {
                    // show SignInActivity
                    launchActivityWithDelay(SignInActivity.class, ARTIFICIAL_SLEEP_DELAY_MILLIS);
                }
            }
        });
    }



    public void onInitializing() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                _viewStatusText.setText(App.getResourceString(R.string.status_initializing_with_ellipsis));
            }
        });
    }



    public void onInitializationStatusChanged(final String status) {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                _viewStatusText.setText(status);
            }
        });
    }



    /**
     * This activity reacts to the not-initialized state only by asking the state machine to begin
     * initialization.
     */
    public void onNotInitialized() {
        ApplicationStateMachine.getInstance().initializeApplicationAsync();
    }



    /**
     * An environment change needs no action on this screen.
     */
    public void onReinitializingForEnvironmentChange(String fromEnvironment, String toEnv) {}



    /**
     * A completed sign-in always leads to MainActivity, without checking cached credentials.
     */
    public void onSignedIn(UserSession session) {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                _viewStatusText.setText(getString(R.string.status_starting_with_ellipsis));

                // Launch MainActivity
                launchActivityWithDelay(MainActivity.class, ARTIFICIAL_SLEEP_DELAY_MILLIS);
            }
        });
    }



    /**
     * Sign-out, sign-in progress, sign-out progress and termination callbacks have no effect here.
     */
    public void onSignedOut() {}



    public void onSigningIn() {}



    public void onSigningOut() {}



    public void onTerminating() {}



    /**
     * A fragment to display an error dialog
     */
    public static class ApiErrorDialogFragment extends DialogFragment {
        /**
         * Bundle key that showApiErrorDialog writes and onCreateDialog reads.
         */
        public static String ARG_API_ERROR_CODE = "dialogErrorCode";
        public static String TAG = "ApiErrorDialogFragment";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(ARG_API_ERROR_CODE);
            // The request code ties the dialog's resolution flow back to the host activity's
            // onActivityResult.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_CODE_RESOLVE_API_ERROR);
        }

        /**
         * The cast requires the host to be InitializeAppActivity; any dismissal ends that
         * activity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((InitializeAppActivity) getActivity()).onDialogDismissed();
        }
    }



    /**
     * Passing the error code through setArguments lets onCreateDialog read it again when the
     * fragment is recreated.
     */
    private void showApiErrorDialog(int errorCode) {
        InitializeAppActivity.ApiErrorDialogFragment dialogFragment =
                new InitializeAppActivity.ApiErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(InitializeAppActivity.ApiErrorDialogFragment.ARG_API_ERROR_CODE, errorCode);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), InitializeAppActivity.ApiErrorDialogFragment.TAG);
    }



    /**
     * Called from ApiErrorDialogFragment when the dialog is dismissed.
     */
    public void onDialogDismissed() {
        // The flag is cleared before finishing, so a saved state would not report a resolution in
        // progress.
        _isResolvingApiError = false;
        finish();
    }
}
