/*
 * Abstract base activity that logs each lifecycle callback and tracks the current and previous
 * lifecycle state. didRestoreInstanceStateOrResume reads this state to tell a return to the
 * activity from a fresh start. The options menu is built from the application state machine's
 * state and the admin-mode preference, and the about, disable-admin and settings items are handled
 * here; other items go to the superclass. NFC broadcast subscription is tied to the onStart/onStop
 * pair, and an invalid NFC tap plays an audio message unless one is already playing.
 */
package com.lorvadex.attendance.bus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.fragments.AboutDialogFragment;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.activities.CommonAppCompatActivityBase;
import com.lorvadex.device.media.SimpleMediaPlayer;
import com.lorvadex.smartcard.ExternalNfcService;

import java.io.IOException;

public abstract class ActivityBase extends CommonAppCompatActivityBase 
{
    /**
     * Previous tracked state: each tracked callback copies the current state here before it
     * overwrites the current state. onRestart, onRestoreInstanceState and onSaveInstanceState do
     * not change tracking.
     */
    private ActivityStates _lastActivityState = ActivityStates.Unknown;
    private ActivityBase.ActivityStates _currentActivityState = ActivityStates.Unknown;
    /**
     * Snapshot of the state when onStart last ran, so a value of Stopped means the activity is
     * starting again after a stop.
     */
    private ActivityStates _stateBeforeStart = ActivityStates.Unknown;

    public ActivityBase(String tag) 
    {
        super(tag);
    }
    
    @Override
    public void onBackPressed() 
    {
        LogUtility.log(
            LogTypes.Informational, 
            _tag, 
            "Back pressed"
        );
        
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) 
    {
        LogUtility.log(
            LogTypes.Informational, 
            _tag,
            "Creating activity..."
        );
        
        // Before the first onCreate both fields hold Unknown, so after this step last is Unknown
        // and current is Created.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Created;
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
         
        // The contents of the action bar depend on the application state.
        MenuInflater menuInflater = null;
        
        menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.help_and_about, menu);
        
        ApplicationStateMachine applicationStateMachine = ApplicationStateMachine.getInstance();
        
        // Both isInState checks and the admin preference read happen while holding the state
        // machine's Lock, together with the choice of menus.
        synchronized (applicationStateMachine.Lock) 
        {
            boolean adminModeEnabled = Preferences.Application.getBooleanValue(Preferences.Keys.ADMIN_MODE_ENABLED, false);
            
            // Examples: SignedIn with admin off adds help_and_about plus settings; Initialized
            // with admin on adds help_and_about, admin and settings; Initialized with admin off,
            // or any other state, adds only help_and_about.
            if (applicationStateMachine.isInState(ApplicationStateMachine.States.SignedIn) 
                || (applicationStateMachine.isInState(ApplicationStateMachine.States.Initialized) && adminModeEnabled)) 
            {
                if (adminModeEnabled) 
                {
                    menuInflater = getMenuInflater();
                    menuInflater.inflate(R.menu.admin, menu);
                }
                
                menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.settings, menu);
            }
            
            // Always returns true, so the menu is shown whichever menus were added.
            return true;
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Destroying activity..."
        );
        
        // Keep track of the activity state.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Destroyed;
        
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Intent received: action = " + intent.getAction()
        );
        
        super.onNewIntent(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) 
    {
        LogUtility.log(
            LogTypes.Informational, 
            _tag, 
            "Menu item selected -> " + menuItem.getTitle()
        );
        
        // Handle the various possible menu item selections.
        switch (menuItem.getItemId()) 
        {
            case R.id.action_about:
                // Show the about dialog.
                safeShowAboutDialogFragment();
                
                // Indicate that the action was handled.
                return true;
                
            // After the key is removed, getBooleanValue falls back to its false default, so the
            // rebuilt menu drops the admin items and, in the Initialized state, also drops
            // settings.
            case R.id.action_disable_admin:
                // Disable administrator mode.
                Preferences.Application.removeValue(Preferences.Keys.ADMIN_MODE_ENABLED);
                
                // Invalidate the menu to remove the administrator menu items.  This will trigger onCreateOptionsMenu to execute.
                invalidateOptionsMenu();
                
                // Indicate that the action was handled.
                return true;
                
            case R.id.action_settings:
                // Show the settings activity.
                Intent intent = new Intent(
                    App.getContext(),
                    SettingsActivity.class
                );
                
                // Goes through the overridden startActivity below, so the navigation is logged.
                startActivity(intent);
                
                // Indicate that the action was handled.
                return true;

            default:
                // Allow the super class to handle the selected menu item.
                return super.onOptionsItemSelected(menuItem);
        }
    }
    
    @Override
    protected void onPause() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Pausing activity..."
        );
        
        // Keep track of the activity state.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Paused;

        super.onPause();
    }

    @Override
    protected void onRestart() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Restarting activity..."
        );
        
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Restoring instance state..."
        );
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Resuming activity..."
        );
        
        // Keep track of the activity state.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Resumed;

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Saving instance state..."
        );
        
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Starting activity..."
        );
        
        // Keep track of the activity state.
        _stateBeforeStart = _currentActivityState;
        // _stateBeforeStart must be captured before current is overwritten. After onStop it
        // becomes Stopped, and on the first start it becomes Created.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Started;

        super.onStart();
        
        // Subscribe to NFC broadcasts.
        ExternalNfcService.subscribeToNfcBroadcasts(this);
    }

    @Override
    protected void onStop() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Stopping activity..."
        );
        
        // Keep track of the activity state.
        _lastActivityState = _currentActivityState;
        _currentActivityState = ActivityStates.Stopped;
        
        // The superclass stop runs before the NFC unsubscribe, in the reverse order of onStart.
        super.onStop();
        
        // Unsubscribe from NFC broadcasts.
        ExternalNfcService.unsubscribeFromNfcBroadcasts(this);
    }
    
    @Override
    protected void disableNfc() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Disabling NFC..."
        );
        
        // Logging on both sides of the superclass call shows whether disabling NFC finished.
        super.disableNfc();
        
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "NFC disabled."
        );
    }
    
    @Override
    protected void enableNfc() 
    {
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "Enabling NFC..."
        );
        
        // As in disableNfc, the second log line is written only if the superclass call returns.
        super.enableNfc();
        
        LogUtility.log(
            LogTypes.Informational,
            _tag,
            "NFC enabled."
        );
    }
    
    /**
     * True when state was restored, or when the activity reached Resumed straight from Paused, or
     * from Started after a stop; a fresh Created-to-Started-to-Resumed path does not count.
     */
    public boolean didRestoreInstanceStateOrResume() 
    {
        // Traces: onPause then onResume leaves last=Paused and current=Resumed, giving true. After
        // onStop, onStart sets stateBeforeStart=Stopped, then onResume leaves last=Started, giving
        // true. On first launch stateBeforeStart is Created, so the Started branch fails and the
        // result is false unless didRestoreInstanceState reports a restore.
        if (didRestoreInstanceState() 
                || ((_lastActivityState == ActivityStates.Paused ||
                    (_lastActivityState == ActivityStates.Started && _stateBeforeStart == ActivityStates.Stopped)) && 
                _currentActivityState == ActivityStates.Resumed)) 
        {
            return true;
        }
        
        return false;
    }
    
    protected void onInvalidNfcTap() 
    {
        // Playback is scheduled through the inherited safeRunInForeground, not run on the calling
        // thread.
        safeRunInForeground(
            new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Play the invalid NFC tap audio message, but only if it's not already playing.
                    SimpleMediaPlayer mediaPlayer = getMediaPlayer();
                    
                    // Skipping while audio plays stops repeated invalid taps from restarting or
                    // stacking the message, and only taps that actually play sound are logged.
                    if (!mediaPlayer.isPlaying()) 
                    {
                        LogUtility.log(
                            LogTypes.Informational,
                            _tag,
                            "Handling invalid NFC tap..."
                        );
                        
                        try 
                        {
                            mediaPlayer.play(App.getContext(), "invalid_nfc_tap.mp3");
                        } 
                        catch (IOException e) 
                        {
                            // A failure to play the file is logged and not rethrown, so an invalid
                            // tap never ends the activity.
                            LogUtility.logError(
                                _tag, 
                                e
                            );
                        }
                    }
                }
            }
        );
    }
    
    public void safeShowAboutDialogFragment() 
    {
        safeRunInForeground(
            new Runnable() 
            {
               @Override
               public void run() 
               {
                   FragmentManager fragmentManager = getSupportFragmentManager();
                   // The same tag string is used for lookup and for show. If a dialog is already
                   // attached, repeated About selections add nothing, so the two strings must stay
                   // identical.
                   AboutDialogFragment aboutDialog = (AboutDialogFragment) fragmentManager.findFragmentByTag("AboutDialogFragment");

                   // If the fragment is not present in the view hierarchy, add the fragment to the activity.
                   if (aboutDialog == null) 
                   {
                       AboutDialogFragment.instantiate().show(
                           fragmentManager, 
                           "AboutDialogFragment"
                       );
                   }
               }
            }
        );
    }

    @Override
    public void startActivity(Intent intent) 
    {
        // Every startActivity call on this activity, including the settings navigation above, logs
        // the full intent first.
        LogUtility.log(
            LogTypes.Informational, 
            _tag,
            "Starting activity -> " + intent.toString()
        );
        
        super.startActivity(intent);
    }

    /**
     * Lifecycle positions tracked by this class; Unknown is the starting value before onCreate
     * runs.
     */
    private enum ActivityStates 
    {
        Unknown,
        Created,
        Destroyed,
        Paused,
        Resumed,
        Started,
        Stopped
    }
}
