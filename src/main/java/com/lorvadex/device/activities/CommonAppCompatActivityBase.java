/*
 * Activity base on AppCompatActivity that keeps a foreground flag, feeds NFC tags to the onNfcTap
 * hook, and wraps toast and media-player handling. Each resume registers the NFC broadcast
 * receiver and marks the activity visible. Each pause clears that mark, switches foreground
 * dispatch off if it was on, and unregisters the receiver. A tag reaches onNfcTap either from a
 * TagInserted broadcast, which carries only its UID and is accepted only after enableNfc, or from
 * onNewIntent with the Tag itself. UI work goes through safeRunInForeground, and
 * onSaveInstanceState leaves a marker that onCreate and onRestoreInstanceState read back.
 */
package com.lorvadex.device.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvadex.device.media.SimpleMediaPlayer;
import com.lorvadex.device.nfc.NfcBroadcastIntent;
import com.lorvadex.device.nfc.NfcCommon;

/*
    Counterpart of CommonActivityBase that derives from AppCompatActivity instead of Activity.
    Keep the two classes in sync when changing either.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CommonAppCompatActivityBase extends AppCompatActivity {
    //region Private fields
    private static final String ARG_SAVED_INSTANCE_STATE = "saved_instance_state";

    // Holds the toast currently on screen so showToast can cancel it before replacing it.
    private Toast _toast;
    // Written only under VisibilityLock; true from onResume until onPause.
    private volatile boolean _isInForeground;
    // Gate for the broadcast receiver: enableNfc sets it, disableNfc clears it, and onPause checks
    // it before turning dispatch off.
    private volatile boolean _isNfcEnabled;
    // Null until getMediaPlayer is first called, and null again after onDestroy.
    private volatile SimpleMediaPlayer _simpleMediaPlayer;
    // Stays false unless a bundle carrying the save marker is seen during creation or restore.
    private boolean _didRestoreInstanceState = false;
    //endregion

    //region Protected fields
    protected final Object VisibilityLock = new Object();
    // Supplied by the subclass and used as the log tag for every reported exception.
    protected final String _tag;
    protected BroadcastReceiver _nfcBroadcastReceiver;
    //endregion

    public CommonAppCompatActivityBase(String tag) {
        _tag = tag;
        _nfcBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive before enableNfc or after disableNfc are dropped here.
                if (!_isNfcEnabled) {
                    return;
                }

                final NfcBroadcastIntent nfcBroadcastIntent = new NfcBroadcastIntent(intent);
                NfcBroadcastIntent.BroadcastTypes broadcastType = nfcBroadcastIntent.getBroadcastType();
                // A null type ends handling; of the non-null types only TagInserted triggers a
                // tap.
                if (null == broadcastType) {
                    return;
                }

                if (NfcBroadcastIntent.BroadcastTypes.TagInserted.equals(broadcastType)) {
                    // Passes a null Tag because the broadcast gives only the UID; the call goes
                    // through safeRunInForeground for its foreground check and exception logging.
                    CommonAppCompatActivityBase.this.safeRunInForeground(new Runnable() {
                        @Override
                        public void run() {
                            CommonAppCompatActivityBase.this.onNfcTap(null, nfcBroadcastIntent.getTagUid());
                        }
                    });
                }
            }
        };
    }

    //region Activity life cycle
    @CallSuper
    @Override
    protected void onPause() {
        try {
            // Written while holding the lock that safeRunInForeground takes before it reads the
            // flag.
            synchronized (VisibilityLock) {
                _isInForeground = false;
            }

            // Every pause ends foreground dispatch, so after a resume nothing arrives until a
            // subclass calls enableNfc again.
            if (_isNfcEnabled) {
                this.disableNfc();
            }
            // An exception from any step is logged through onUnhandledException, and the finally
            // block still calls super.onPause as the framework requires.
            unregisterReceiver(_nfcBroadcastReceiver);
        } catch (Exception e) {
            this.onUnhandledException(e);
        } finally {
            super.onPause();
        }
    }

    @CallSuper
    @Override
    protected void onResume() {
        try {
            synchronized (VisibilityLock) {
                _isInForeground = true;
            }

            // Registration repeats on each resume to pair with the unregister in onPause.
            registerReceiver(_nfcBroadcastReceiver, NfcBroadcastIntent.getIntentFilter());
        } catch (Exception e) {
            this.onUnhandledException(e);
        } finally {
            super.onResume();
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A null bundle means a first launch; otherwise the marker is read before super.onCreate,
        // so it is already set during and after that call.
        if (savedInstanceState != null) {
            _didRestoreInstanceState = savedInstanceState.getBoolean(ARG_SAVED_INSTANCE_STATE, false);
        }
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every bundle saved here carries true, which is how a later creation detects that it was
        // restored.
        outState.putBoolean(ARG_SAVED_INSTANCE_STATE, true);
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read once more after super restores state; the result matches what onCreate stored from
        // the same bundle.
        _didRestoreInstanceState = savedInstanceState.getBoolean(ARG_SAVED_INSTANCE_STATE, false);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Only a player that getMediaPlayer actually created is stopped; the null assignment means
        // a later getMediaPlayer call starts fresh.
        if (_simpleMediaPlayer != null) {
            _simpleMediaPlayer.stop();
            _simpleMediaPlayer = null;
        }
        super.onDestroy();
    }
    //endregion

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Tags from foreground dispatch come in as new intents; this path has the full Tag, and
        // intents without one are skipped.
        Tag tag = NfcCommon.getTagFromIntent(intent);
        if (null != tag) {
            this.onNfcTap(tag, NfcCommon.getTagUid(tag));
        }
    }

    // No-op by default; overrides must handle a null tag, which is what the broadcast path passes.
    protected void onNfcTap(Tag tag, String tagUid) {
    }

    @CallSuper
    protected void disableNfc() {
        // The flag is cleared before dispatch is switched off, so the receiver stops accepting
        // broadcasts before dispatch ends.
        _isNfcEnabled = false;
        NfcCommon.safeDisableForegroundDispatch(this);
    }

    @CallSuper
    protected void enableNfc() {
        // Set before dispatch starts; getClass hands NfcCommon the concrete subclass rather than
        // this base class.
        _isNfcEnabled = true;
        NfcCommon.safeEnableForegroundDispatch(this, this.getClass());
    }

    protected boolean isInForeground() {
        return _isInForeground;
    }

    //region Public properties
    public boolean didRestoreInstanceState() {
        return _didRestoreInstanceState;
    }

    public String getTag() {
        return _tag;
    }

    public SimpleMediaPlayer getMediaPlayer() {
        // Builds one player on demand and returns that same one until onDestroy discards it.
        if (null == _simpleMediaPlayer) {
            _simpleMediaPlayer = new SimpleMediaPlayer();
        }
        return _simpleMediaPlayer;
    }
    //endregion

    //region Public methods
    protected void onUnhandledException(Exception e) {
        // Every exception caught in this class is funnelled here; override it to change reporting
        // for all of them.
        Log.e(_tag, "Unhandled exception", e);
    }

    public void safeRunInForeground(final Runnable task) {
        // If the caller is already on the UI thread the wrapper runs right away; otherwise it is
        // queued.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VisibilityLock) {
                    // In the foreground the task runs now, while still holding VisibilityLock; in
                    // the background it is posted to the decor view's queue and later runs outside
                    // the lock, with no second foreground check.
                    if (CommonAppCompatActivityBase.this.isInForeground()) {
                        try {
                            task.run();
                        } catch (Exception e) {
                            CommonAppCompatActivityBase.this.onUnhandledException(e);
                        }
                    } else {
                        CommonAppCompatActivityBase.this.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    task.run();
                                } catch (Exception e) {
                                    CommonAppCompatActivityBase.this.onUnhandledException(e);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // Replacing the previous toast means a burst of calls leaves only the last message visible;
    // the cancel-and-show step itself runs on the UI thread.
    protected synchronized void showToast(final String message, final int duration) {
        final Context context = this;
        safeRunInForeground(new Runnable() {
            @Override
            public void run() {
                if (_toast != null) {
                    _toast.cancel();
                }
                _toast = Toast.makeText(context, message, duration);
                _toast.show();
            }
        });
    }

    // The resource id is turned into text here, on the caller's thread, before the String overload
    // takes over.
    protected void showToast(final int messageId, final int duration) {
        this.showToast(this.getString(messageId), duration);
    }

    // The short and long variants differ only in the duration constant they pass.
    protected void showLongToast(final String message) {
        this.showToast(message, Toast.LENGTH_LONG);
    }

    protected void showLongToast(final int messageId) {
        this.showToast(messageId, Toast.LENGTH_LONG);
    }

    protected void showShortToast(final String message) {
        this.showToast(message, Toast.LENGTH_SHORT);
    }

    protected void showShortToast(final int messageId) {
        this.showToast(messageId, Toast.LENGTH_SHORT);
    }
    //endregion
}
