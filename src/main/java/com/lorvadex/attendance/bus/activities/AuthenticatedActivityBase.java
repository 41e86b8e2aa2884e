package com.lorvadex.attendance.bus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.authentication.AuthenticationUtility;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.session.UserSession;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.splunk.mint.Mint;

public abstract class AuthenticatedActivityBase extends InitializedActivityBase 
{
    public final static String TAG = "AuthenticatedActivityBase";
    
    private UserSession _userSession;
 
    private BroadcastReceiver _activityReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            
            // Only this action is registered in onResume(), so this check guards against other
            // actions reaching the receiver.
            if ("com.lorvadex.attendance.bus.actions.SIGN_OUT".equals(action)) 
            {
                LogUtility.log(
                    LogTypes.Informational,
                    TAG,
                    "Received sign out broadcast action; signing out..."
                );

                // Sign out.
                signOutAsync();
            }
        }
    };
    
    private ApplicationStateMachine.IStateListener _stateMachineListener = 
        new ApplicationStateMachine.IStateListener() 
        {
            @Override
            public void onInitializing() 
            {
                // Ignore.
            }

            @Override
            public void onInitializationStatusChanged(String message) 
            {
                // Ignore.
            }

            @Override
            public void onInitialized() 
            {
                // Ignore.
            }

            // Losing initialization while in an authenticated screen ends the session.
            @Override
            public void onNotInitialized() 
            {
                // The base activity will listen for this event and ensure the user is properly 
                // redirected to the sign in screen as appropriate.
                signOutAsync();
            }

            @Override
            public void onReinitializingForEnvironmentChange(String message, String environmentId) 
            {
                // Ignore.
            }

            @Override
            public void onSignedIn(final UserSession userSession) 
            {
                // Verify the user session is valid.
                if (AuthenticationUtility.isUserSessionValid(userSession)) 
                {
                    // Retain the user session.
                    _userSession = userSession;
                    
                    // Set the user identifier for events logged to Mint.
                    Mint.setUserIdentifier(_userSession.getUsername());
                    
                    // Set the activity as authenticated.
                    onAuthenticated(userSession);
                } 
                else 
                {
                    // Clear the user identifier for events logged to Mint.
                    Mint.setUserIdentifier(null);
                    
                    // Handle invalid credentials.
                    signOutAsync();
                }
            }

            @Override
            public void onSigningIn() 
            {
                // Set the activity as authenticating.
                onAuthenticating();
            }

            @Override
            public void onSignedOut() 
            {
                // Set the activity as signed out.
                AuthenticatedActivityBase.this.onSignedOut();
                
                // The base activity will listen for this event and ensure the user is properly 
                // redirected to the sign in screen as appropriate.
                startSignInActivity();
            }

            @Override
            public void onSigningOut() 
            {
                // Set the activity as signing out.
                AuthenticatedActivityBase.this.onSigningOut();
            }

            @Override
            public void onTerminating() 
            {
                // Ignore.
            }
        };
        
    public AuthenticatedActivityBase(String tag) 
    {
        super(tag);
    }

    /**
     * <p>Stop listening for state changes and sign out broadcasts when the activity is paused.</p>
     */
    @Override
    @CallSuper protected void onPause() 
    {
        // The listener and receiver registered in onResume() are removed here so a paused activity
        // neither signs in nor out.
        super.onPause();
                
        // Detach state change listener.
        ApplicationStateMachine.getInstance().detach(_stateMachineListener);
        
        // Unregister broadcast receiver for the activity.
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(_activityReceiver);
    }

    /**
     * <p>Sign out the user if there is no active user session that has been previously authenticated.</p>
     */
    @Override
    @CallSuper protected void onResume() {
        super.onResume();
        
        // Get the persisted credentials.
        SystemUser persistedUser = Preferences.Application.getAuthenticatedUser();
        // Both the persisted user and the token must pass validation before a sign-in is tried.
        AuthToken webServiceAuthToken = Preferences.Application.getWebServiceAuthToken();
        
        // If the credentials are valid, a sign in attempt can be made.  Otherwise, sign out the user.
        if (AuthenticationUtility.areCredentialsValid(persistedUser, webServiceAuthToken)) 
        {
            // Register broadcast receiver for the activity.
            IntentFilter intentFilter = new IntentFilter("com.lorvadex.attendance.bus.actions.SIGN_OUT");
                        
            // The receiver and listener are registered only on the valid-credentials path;
            // unregistering later without this path having run relies on the platform tolerating
            // it.
            LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(
        		_activityReceiver, 
        		intentFilter
            );
            
            // Subscribe to application state change events.
            ApplicationStateMachine.getInstance().attach(
                _stateMachineListener, 
                false
            );
            
            // Sign in.
            ApplicationStateMachine.getInstance().signInAsync(
                webServiceAuthToken, 
                persistedUser
            );
        } 
        else 
        {
            // Sign out.
            signOutAsync();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
         
        // The contents of the action bar depend on the application state.
        if (ApplicationStateMachine.getInstance().isInState(ApplicationStateMachine.States.SignedIn))
        {
            getMenuInflater().inflate(R.menu.signed_in, menu);
        }
        
        return true;
    }
    
    @Override
    @CallSuper public boolean onOptionsItemSelected(MenuItem menuItem) 
    {
        // Handle the various possible menu item selections.
        switch (menuItem.getItemId()) 
        {
            case R.id.action_report_issue:
                // Add the report issue dialog as a fragment on the activity.
                safeAddReportIssueDialogFragment();
                
                // Indicate that the action was handled.
                return true;
                
            case R.id.action_sign_out:
                // Sign out.
                signOutAsync();
                
                // Indicate that the action was handled.
                return true;
                
            default:
                // Allow the super class to handle the selected menu item.
                return super.onOptionsItemSelected(menuItem);
        }
    }
    
    public abstract void onAuthenticated(UserSession userSession);
    
    public void onAuthenticating() 
    {
        // Ignore.
    }
    
    @Override
    protected void onInitialized() 
    {
        // Ignore.
    }
    
    public void onSignedOut() 
    {
        // Ignore.
    }
    
    public void onSigningOut() 
    {
        // Ignore.
    }
    
    protected UserSession getUserSession() 
    {
        return _userSession;
    }

    public boolean isAuthenticated() 
    {
        return _userSession != null;
    }
    
    public void safeAddReportIssueDialogFragment() 
    {
        runOnUiThread(
            new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Synchronize access to the visibility lock.
                    synchronized (VisibilityLock) 
                    {
                        // Only add the dialog if the activity is in the foreground.
                        if (AuthenticatedActivityBase.this.isInForeground()) 
                        {
                            // Inflate the report issue dialog view.
                            View dialogView = getLayoutInflater().inflate(R.layout.fragment_report_issue_dialog, null);
                            
                            // EditText for the issue description.
                            final EditText issueDescriptionView = (EditText) dialogView.findViewById(R.id.issue_description);
                            
                            // Required dynamic styling for the text view used for the header.
                            TextView headerView = new TextView(AuthenticatedActivityBase.this);
                            // Resource dimensions come back in pixels, hence COMPLEX_UNIT_PX
                            // below; setting sp here would scale the size twice.
                            float textSize = App.getResourceDimension(R.dimen.font_title);
                            int padding = (int) App.getResourceDimension(R.dimen.padding_default);
                           
                            headerView.setText(R.string.dialog_title_report_issue);
                            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            headerView.setPadding(
                                padding, 
                                padding, 
                                padding, 
                                padding
                            );
                            
                            // Display the report issue dialog.
                            new AlertDialog.Builder(AuthenticatedActivityBase.this, R.style.AppTheme_Dialogs_Alert)
                                .setCustomTitle(headerView)
                                .setTitle(R.string.dialog_title_report_issue)
                                .setView(dialogView)
                                .setNegativeButton(
                                    R.string.dialog_action_cancel, 
                                    new DialogInterface.OnClickListener() 
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) 
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                )
                                .setPositiveButton(
                                    R.string.dialog_action_ok, 
                                    new DialogInterface.OnClickListener() 
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) 
                                        {
                                            // Upload the log to the web service.
                                            LogUtility.uploadDebugLogAsync(issueDescriptionView.getText().toString());
                                        }
                                    }
                                )
                                .create()
                                .show();
                        }
                    }
                }
            }
        );
    }
    
    protected void signOutAsync() 
    {
        try 
        {
            // Detach state change listener.
            ApplicationStateMachine.getInstance().detach(_stateMachineListener);
            
            // Unregister broadcast receiver for the activity.
            LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(_activityReceiver);
            
            // Sign out.
            ApplicationStateMachine.getInstance().signOutAsync();
            
            // Redirect to the sign in activity.
            startSignInActivity();
        } 
        catch (Exception e) 
        {
            LogUtility.logError(
                _tag, 
                e
            );
        }
    }
    
    private void startSignInActivity() 
    {
        Intent intent = new Intent(
                    App.getContext(),
                    SignInActivity.class
                );
                        
        // Set intent flags to clear and reset activity tasks.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from sign-in cannot
        // return to an authenticated screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        startActivity(intent);
        
        // Finishes this activity even though the task is being cleared, so it is torn down
        // promptly.
        finish();
    }
}
