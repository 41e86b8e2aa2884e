/*
 * Hosts an AcsReaderManager inside a headless support fragment so an activity can get ACS reader
 * events without owning the manager itself. On each attach the fragment builds a manager and
 * starts a reader refresh, and on detach it shuts that manager down. Between onStart and onStop a
 * private relay listener forwards each manager event to the fragment's own notifier. Callers
 * subscribe through the static helpers, which find the fragment by TAG and, for additions, add or
 * reattach it first, so subscriptions belong to the fragment rather than to any one manager.
 */
package com.lorvadex.smartcard.acs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.acs.smartcard.Reader;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.notifications.SimpleNotifier;

import java.lang.ref.Reference;

@SuppressWarnings("unused")
public class AcsReaderFragmentCompat extends Fragment {

    public static final String TAG = "AcsReaderFragmentCompat";

    /**
     * Convenience method that looks up an instance of the fragment in the supplied activity
     * if it exists, otherwise optionally creates a fragment transaction to add a new fragment.
     * @param activity compatible activity to operate on
     * @param createIfNeeded true to add a new fragment if one could not be found in the supplied activity
     * @return found or created instance
     */
    @Nullable
    public static AcsReaderFragmentCompat getInstance(FragmentActivity activity, boolean createIfNeeded)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AcsReaderFragmentCompat frag = (AcsReaderFragmentCompat)fragmentManager.findFragmentByTag(TAG);
        // With createIfNeeded false a missing fragment is returned as null. The null test comes
        // first, so the isDetached branch only ever sees a fragment that was found.
        if (createIfNeeded && frag == null)
        {
            frag = new AcsReaderFragmentCompat();
            // commit() schedules the transaction rather than running it, so the fragment returned
            // here is not yet attached and _readerManager is still unset. Listeners can still be
            // added at once because they go to _readerEventsNotifier, which exists from
            // construction.
            fragmentManager.beginTransaction().add(frag, TAG).commit();
        }
        else if (createIfNeeded && frag.isDetached())
        {
            // Reattaching runs onAttach again, which builds a new manager and starts a fresh
            // refresh.
            fragmentManager.beginTransaction().attach(frag).commit();
        }
        return frag;
    }

    /**
     * Null until the first onAttach, and replaced by a new manager on every attach.
     */
    protected AcsReaderManager _readerManager;
    /**
     * Holds the activity-side subscribers. It is created with the fragment, not in onAttach, so
     * subscribers stay registered across detach and reattach.
     */
    protected SimpleNotifier<IAcsReaderListener> _readerEventsNotifier = new SimpleNotifier<>();
    /**
     * A single relay object is used so that the removeListener in onStop matches the addListener
     * in onStart.
     */
    private IAcsReaderListener _readerListener = new IAcsReaderListener() {
        @Override
        public void readerConnected(final Reader reader) {
            AcsReaderFragmentCompat.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                @Override
                public void invoke(IAcsReaderListener value) {
                    value.readerConnected(reader);
                }
            });
        }

        @Override
        public void readerDisconnected(final Reader reader) {
            AcsReaderFragmentCompat.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                @Override
                public void invoke(IAcsReaderListener value) {
                    value.readerDisconnected(reader);
                }
            });
        }

        @Override
        public void tagInserted(final Reader reader, final String tagUid) {
            AcsReaderFragmentCompat.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                @Override
                public void invoke(IAcsReaderListener value) {
                    value.tagInserted(reader, tagUid);
                }
            });
        }

        @Override
        public void tagRemoved(final Reader reader, final String tagUid) {
            AcsReaderFragmentCompat.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                @Override
                public void invoke(IAcsReaderListener value) {
                    value.tagRemoved(reader, tagUid);
                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps _readerEventsNotifier and its subscribers when the activity
        // is recreated. onAttach and onDetach still run, so the manager is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The constructor's false means it starts no refresh, so the refresh is started explicitly
        // on the next line.
        _readerManager = new AcsReaderManager(context, false);
        _readerManager.getRefreshReadersTask().executeAsynchronously();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Manager events reach subscribers only while the fragment is started. Events raised while
        // it is stopped are not queued.
        _readerManager.addListener(_readerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        _readerManager.removeListener(_readerListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the manager's USB receiver, closes its readers and clears its listeners, on
        // a task rather than on the calling thread.
        _readerManager.getShutdownTask().executeAsynchronously();
    }

    // region Instance Event Listener Management
    public void addListener(IAcsReaderListener listener) { _readerEventsNotifier.addListener(listener); }
    public static void addListener(FragmentActivity activity, IAcsReaderListener listener)
    {
        // Passing true means a subscriber added before the fragment exists causes the fragment to
        // be created and added.
        AcsReaderFragmentCompat instance = getInstance(activity, true);
        if (instance != null) instance.addListener(listener);
    }
    public void removeListener(IAcsReaderListener listener) { _readerEventsNotifier.removeListener(listener); }
    public static void removeListener(FragmentActivity activity, IAcsReaderListener listener)
    {
        // Removal passes false, so it never creates a fragment; if none is found, nothing happens.
        AcsReaderFragmentCompat instance = getInstance(activity, false);
        if (instance != null) instance.removeListener(listener);
    }
    public void addListenerReference(Reference<IAcsReaderListener> listenerRef) { _readerEventsNotifier.addListenerReference(listenerRef); }
    public static void addListenerReference(FragmentActivity activity, Reference<IAcsReaderListener> listenerRef)
    {
        AcsReaderFragmentCompat instance = getInstance(activity, true);
        if (instance != null) instance.addListenerReference(listenerRef);
    }
    public void removeListenerReference(Reference<IAcsReaderListener> listenerRef) { _readerEventsNotifier.removeListenerReference(listenerRef); }
    public static void removeListenerReference(FragmentActivity activity, Reference<IAcsReaderListener> listenerRef)
    {
        AcsReaderFragmentCompat instance = getInstance(activity, false);
        if (instance != null) instance.removeListenerReference(listenerRef);
    }
    // endregion
}
