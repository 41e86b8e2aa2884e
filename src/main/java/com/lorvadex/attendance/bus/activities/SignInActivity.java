package com.lorvadex.attendance.bus.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.ui.UiUtility;
import com.lorvadex.attendance.bus.state_machines.SignInStateMachine;
import com.lorvadex.attendance.bus.tasks.SignInTask;
import com.lorvadex.attendance.bus.web_services.models.authentication.BasicCredentialsAuthTokenRequestModel;
import com.lorvadex.attendance.bus.web_services.models.authentication.CardCredentialsAuthTokenRequestModel;
import com.lorvadex.device.input.InputCommon;
import com.lorvadex.utilities.Strings;

/**
 * Sign-in activity.
 */
@SuppressWarnings({"CanBeFinal", "StatementWithEmptyBody"})
public class SignInActivity extends InitializedActivityBase implements SignInStateMachine.IStateListener {
    // Tag passed to the base class and used as the prefix for the saved-state key and in log
    // entries.
    public static final String TAG = "SignInActivity";

    // Intent extra holding the Class of the activity to start after sign-in; when absent,
    // MainActivity is used.
    public static final String ARG_POST_SIGN_IN_ACTIVITY_CLASS = "post_sign_in_activity_class";

    private static final String SIGN_IN_STATE_MACHINE_KEY = TAG + "." + "SignInStateMachine";

    // Views and the activity to open after sign-in.
    private ViewGroup _viewLayoutRoot;
    private View _viewSignInForm;
    private ProgressBar _viewSignInProgress;
    private TextView _viewSignInStatus;
    private Toolbar _viewToolbar;
    private EditText _viewUsername;
    private EditText _viewPassword;
    // Set in onCreate and never null once onCreate has run.
    private Class _postSignInActivity;

    /**
     * Constructor. Passes the appropriate TAG to the base class.
     */
    public SignInActivity() {
        super(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the view.
        setContentView(R.layout.activity_sign_in);
        _viewToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_viewToolbar);
        _viewLayoutRoot = (ViewGroup) findViewById(R.id.layoutSignIn);
        _viewSignInForm = findViewById(R.id.credentialsFragment);
        _viewSignInProgress = (ProgressBar) findViewById(R.id.progress_bar);
        _viewSignInStatus = (TextView) findViewById(R.id.status_text);
        _viewUsername = (EditText) findViewById(R.id.username);
        _viewPassword = (EditText) findViewById(R.id.password);

        // Update the status text.
        _viewSignInStatus.setText(R.string.status_signing_in_with_ellipsis);

        // Set up the event handlers.
        final SignInActivity that = this;
        // IME_NULL covers the hardware Enter key, so Enter on the password field also submits the
        // form.
        _viewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.sign_in || id == EditorInfo.IME_NULL) {
                    that.attemptBasicLogin();
                    return true;
                }

                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInActivity.this.attemptBasicLogin();
            }
        });

        // getExtras() returns null when the intent has no extras, so the lookup is guarded.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            _postSignInActivity = (Class)args.getSerializable(ARG_POST_SIGN_IN_ACTIVITY_CLASS);
        }

        // Covers a missing bundle, a missing key, and an explicit null value.
        if (_postSignInActivity == null) {
            _postSignInActivity = MainActivity.class;
        }
    }

    // Attaching here as well as in onResume means the listener is registered once initialization
    // finishes. The true flag is passed on both paths.
    @Override
    protected void onInitialized() {
        // Attach to the sign-in state machine.
        SignInStateMachine.getInstance().attach(this, true);
    }

    // Detaching on pause stops state callbacks from reaching a backgrounded activity. onResume
    // attaches again.
    @Override
    protected void onPause() {
        super.onPause();
        // Detach from the state machine.
        SignInStateMachine.getInstance().detach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attach to the state machine.
        SignInStateMachine.getInstance().attach(this, true);
    }

    /**
     * Attempts a card sign-in with the scanned badge ID.
     * @param tag The tag that was scanned.
     * @param stringTagId The card ID scanned.
     */
    @Override
    protected void onNfcTap(Tag tag, String stringTagId) {
        // If the app is ready for sign in, then attempt a sign in with the badge.
        if (!SignInStateMachine.getInstance().isReadyForSignIn()) {
            // Taps during an attempt in progress, or after sign-in, are ignored, so a second tap
            // cannot start a parallel request.
            return;
        }

        // A blank or whitespace-only ID is dropped, so no request is built for it.
        if (Strings.isNullOrWhitespace(stringTagId)) {
            // Empty badge ID.
            return;
        }

        // Build the model for authentication.
        CardCredentialsAuthTokenRequestModel model =
                new CardCredentialsAuthTokenRequestModel(stringTagId);
        // Must run before signInAsync so the request carries the default fields along with the
        // card ID.
        model.PopulateWithDefaults();

        // Attempt to sign in with the card credentials.
        SignInStateMachine.getInstance().signInAsync(model);
    }

    @Override
    public void onNotSignedIn() {
        // State machine callbacks may arrive off the UI thread. safeRunInForeground routes the
        // view changes through one helper.
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                enableNfc();
                showProgress(false);
            }
        });
    }

    @Override
    public void onSignInFailed(final SignInTask signInTask, final SignInTask.SignInResult signInResult) {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // This restores the form and NFC first, then shows the failure message over it.
                onNotSignedIn();

                Context context = App.getContext();
                String reason;
                // A null result cannot be classified, so it is reported as an application error.
                if (signInResult == null) {
                    reason = context.getString(R.string.error_unknown_application_error);
                } else {
                    // The description is the fallback text. Only CardPinRequired and
                    // UnsupportedApplicationVersion keep it, because those cases never reassign
                    // reason.
                    reason = signInResult.ResultType.getDescription();
                    switch (signInResult.ResultType) {
                        case ApplicationError:
                            reason = context.getString(R.string.error_unknown_application_error);
                            break;

                        case CardPinRequired:
                            // Card PIN entry isn't handled; the result's description is shown.
                            break;

                        case InvalidCredentials:
                            // The message depends on the credential type, so a badge failure is
                            // not reported as a wrong password.
                            if (signInTask.getIsCardSignIn()) {
                                if (signInTask.getIsUsingCardPin()) {
                                    reason = context.getString(R.string.error_invalid_card_or_pin);
                                } else {
                                    reason = context.getString(R.string.error_invalid_card);
                                }
                            } else {
                                reason = context.getString(R.string.error_invalid_username_or_password);
                            }
                            break;

                        case InvalidResponseData:
                            reason = context.getString(R.string.error_processing_response_data);
                            break;

                        case NetworkError:
                            reason = context.getString(R.string.error_network_error);
                            break;

                        case NetworkUnavailable:
                            reason = context.getString(R.string.error_network_unavailable);
                            break;

                        case WebServiceError:
                            reason = context.getString(R.string.error_webservice_error);
                            break;

                        case WebServiceUnavailable:
                            reason = context.getString(R.string.error_webservice_unavailable);
                            break;

                        case UnableToContactServer:
                            reason = context.getString(R.string.error_unable_to_contact_server);
                            break;

                        // Non-cancelable, so the user must choose. "Yes" opens the store URI from
                        // resources, and "No" leaves the sign-in screen as it is.
                        case UnsupportedApplicationVersion:
                            new AlertDialog.Builder(SignInActivity.this, R.style.AppTheme_Dialogs_Alert)
                                    .setTitle(R.string.dialog_title_update_required)
                                    .setMessage(R.string.dialog_message_update_required)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialog_action_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(getString(R.string.application_store_uri)));
                                            startActivity(browserIntent);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_action_no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Do nothing.
                                        }
                                    })
                                    .create()
                                    .show();

                            break;

                        default:
                            reason = context.getString(R.string.error_unknown_error);
                            break;
                    }
                }

                // The snackbar is still shown for the update case, on top of the dialog.
                LogUtility.log(LogTypes.Informational, TAG, "Sign in failed; reason = " + reason);
                Snackbar.make(_viewSignInForm, reason, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onSignedIn() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // The state machine is disposed before leaving, so the next sign-in screen starts
                // from a fresh instance.
                SignInStateMachine.disposeInstance();
                disableNfc();

                // Hide the soft keyboard.
                InputCommon.hideSoftKeyboard(SignInActivity.this, _viewSignInForm.getWindowToken());

                // Start the post-sign-in activity.
                Intent intent = new Intent(SignInActivity.this, _postSignInActivity);
                startActivity(intent);
                // finish() removes this activity from the back stack, so Back from the
                // post-sign-in screen does not return here.
                finish();
            }
        });
    }

    @Override
    public void onSigningIn() {
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                // NFC is disabled while a request is in progress, so a tap cannot submit a second
                // attempt.
                disableNfc();
                showProgress(true);

                // Hide the soft keyboard.
                InputCommon.hideSoftKeyboard(SignInActivity.this, _viewSignInForm.getWindowToken());
            }
        });
    }

    /**
     * Attempts to sign in with the username and password from the sign-in form.
     * If fields are missing, the errors are presented and no actual login attempt is made.
     */
    private void attemptBasicLogin() {
        // If we're not ready for sign in, bail.
        if (!SignInStateMachine.getInstance().isReadyForSignIn()) {
            // Same guard as for card taps. It prevents a second submit while a sign-in is pending.
            return;
        }

        // Reset errors.
        _viewUsername.setError(null);
        _viewPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = _viewUsername.getText().toString();
        String password = _viewPassword.getText().toString();

        // Both fields are checked before returning, so both errors show at once.
        boolean cancel = false;
        View focusView = null;

        // Check that a username was entered.
        if (Strings.isNullOrWhitespace(email)) {
            _viewUsername.setError(getString(R.string.error_empty_username));
            focusView = _viewUsername;
            cancel = true;
        }

        // Check that a password was entered.
        if (Strings.isNullOrWhitespace(password)) {
            _viewPassword.setError(getString(R.string.error_empty_password));
            // When both fields are empty, focus lands on the password field, the last one checked.
            focusView = _viewPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign in and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Build the model for authentication.
            BasicCredentialsAuthTokenRequestModel model =
                    new BasicCredentialsAuthTokenRequestModel(email, password);
            model.PopulateWithDefaults();

            // Attempt to sign in with the credentials.
            SignInStateMachine.getInstance().signInAsync(model);
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hide the Up button in the action bar.
            UiUtility.setDisplayHomeAsUpEnabled(this, false);
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // No views are animated while the activity is not in the foreground.
        if (!isInForeground()) {
            // If the activity isn't in the foreground, exit right away.
            return;
        }

        // Determin the API version and either perform a fancy or ever-so-slightly-less-fancy fade
        // out/in, depending on the API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);

            // The visibility is set before animating so the form is present for a fade-in. The end
            // listener sets the final state.
            _viewSignInForm.setVisibility(show ? View.GONE : View.VISIBLE);

            // Swap the background
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                if (show) {
                    _viewLayoutRoot.setBackgroundDrawable(App.getResourceDrawable(R.drawable.background_splash));
                } else {
                    _viewLayoutRoot.setBackgroundDrawable(App.getResourceDrawable(R.drawable.background));
                }
            } else {
                if (show) {
                    _viewLayoutRoot.setBackground(App.getResourceDrawable(R.drawable.background_splash));
                } else {
                    _viewLayoutRoot.setBackground(App.getResourceDrawable(R.drawable.background));
                }
            }

            // When hiding, alpha goes to 0 and then GONE at the end. When showing, it fades from
            // its current alpha up to 1.
            _viewSignInForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    _viewSignInForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            _viewSignInProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            _viewSignInProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The status text follows the progress bar at the end of the animation,
                    // without a fade of its own.
                    _viewSignInProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                    _viewSignInStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            _viewSignInProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            _viewSignInForm.setVisibility(show ? View.GONE : View.VISIBLE);
            _viewSignInStatus.setVisibility(show ? View.VISIBLE : View.GONE);

            // Swap the background
            if (show) {
                _viewLayoutRoot.setBackgroundDrawable(App.getResourceDrawable(R.drawable.background_splash));
            } else {
                _viewLayoutRoot.setBackgroundDrawable(App.getResourceDrawable(R.drawable.background));
            }
        }
    }
}
