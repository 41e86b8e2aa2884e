/*
 * Fragment, added without a container, that owns an AcsReaderManager and relays its reader and tag
 * events to listeners held in a SimpleNotifier. Static helpers find the fragment by TAG, adding or
 * re-attaching it on demand, then forward add and remove calls to it. The manager is built and
 * refreshed on attach, receives the relay listener only between onStart and onStop, and is shut
 * down on detach.
 */
package com.lorvadex.smartcard.acs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.acs.smartcard.Reader;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.notifications.SimpleNotifier;

import java.lang.ref.Reference;

public class AcsReaderFragment extends Fragment
{
	public static final String TAG = "AcsReaderFragment";

	protected AcsReaderManager _readerManager;
	/**
	 * Relay registered with the manager. Each callback wraps the event in an Action1 and hands it
	 * to the notifier, which applies it to its listeners. The notifier field is read when an event
	 * fires, not at construction, so declaring it below this field causes no problem.
	 */
	private IAcsReaderListener _readerListener = new IAcsReaderListener()
	{
		// @formatter:off
		@Override
		public void readerConnected(final Reader reader)
		{
			_readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
				@Override public void invoke(IAcsReaderListener listener) { listener.readerConnected(reader); }
			});
		}
		
		@Override
		public void readerDisconnected(final Reader reader)
		{
			_readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
				@Override public void invoke(IAcsReaderListener listener) { listener.readerDisconnected(reader); }
			});
		}
		
		@Override
		public void tagInserted(final Reader reader, final String tagUid)
		{
			_readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
				@Override public void invoke(IAcsReaderListener listener) { listener.tagInserted(reader, tagUid); }
			});
		}
		
		@Override
		public void tagRemoved(final Reader reader, final String tagUid)
		{
			_readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
				@Override public void invoke(IAcsReaderListener listener) { listener.tagRemoved(reader, tagUid); }
			});
		}
		// @formatter:on
	};
	protected SimpleNotifier<IAcsReaderListener> _readerEventsNotifier = new SimpleNotifier<IAcsReaderListener>();

	
	/**
	 * Finds the fragment by TAG. With create true, a missing fragment is added and a detached one
	 * re-attached. With create false, the lookup result is returned unchanged, possibly null.
	 * Transactions are committed, not executed immediately, so onAttach and onStart may run after
	 * this returns.
	 */
	public static AcsReaderFragment getInstance(Activity activity, boolean create)
	{
		FragmentManager fragmentManager = activity.getFragmentManager();
		
		AcsReaderFragment fragment = (AcsReaderFragment) fragmentManager.findFragmentByTag(TAG);
		if (create && fragment == null)
		{
			fragment = new AcsReaderFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commit();
		} 
		else if (create && fragment.isDetached())
		{
			fragmentManager.beginTransaction().attach(fragment).commit();
		}
		
		return fragment;
	}
	
	
	//
	//	Manager listener methods.
	//
	
	/**
	 * Adds a new IAcsReaderListener.
	 * @param listener A new IAcsReaderListener.
	 */
	public void addListener(IAcsReaderListener listener)
	{
		_readerEventsNotifier.addListener(listener);
	}
	
	/**
	 * Passes create true so that the first listener added for an activity also installs the
	 * fragment.
	 */
	public static void addListener(Activity activity, IAcsReaderListener listener)
	{
		AcsReaderFragment fragment = getInstance(activity, true);
		if (fragment != null)
			fragment.addListener(listener);
	}
	
	/**
	 * Adds a Reference to a new IAcsReaderListener.
	 * @param reference A Reference to a new IAcsReaderListener.
	 */
	public void addListenerReference(Reference<IAcsReaderListener> reference)
	{
		_readerEventsNotifier.addListenerReference(reference);
	}
	
	public static void addListenerReference(Activity activity, Reference<IAcsReaderListener> reference)
	{
		AcsReaderFragment fragment = getInstance(activity, true);
		if (fragment != null)
		{
			fragment.addListenerReference(reference);
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance, with its notifier and registered listeners, across
		// activity re-creation.
		setRetainInstance(true);
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// A new manager is created on every attach, and its readers are refreshed in the
		// background.
		_readerManager = new AcsReaderManager(context);
		_readerManager.getRefreshReadersTask().executeAsynchronously();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Events are relayed only while the fragment is started. While it is stopped, listeners
		// stay in the notifier but receive nothing.
		_readerManager.addListener(_readerListener);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		_readerManager.removeListener(_readerListener);
	}


	@Override
	public void onDetach()
	{
		super.onDetach();

		// Shutdown runs asynchronously so that detaching is not blocked. The manager reference is
		// left in place.
		_readerManager.getShutdownTask().executeAsynchronously();
	}
	
	//
	//	Manager listener methods.
	//
	
	/**
	 * Removes a previously configured and added IAcsReaderListener.
	 * @param listener An IAcsReaderListener to remove.
	 */
	public void removeListener(IAcsReaderListener listener)
	{
		_readerEventsNotifier.removeListener(listener);
	}
	
	public static void removeListener(Activity activity, IAcsReaderListener listener)
	{
		// Passes create false, so removing a listener never installs the fragment. When no
		// fragment exists, there is nothing to remove.
		AcsReaderFragment fragment = getInstance(activity, false);
		if (fragment != null)
			fragment.removeListener(listener);
	}
	
	/**
	 * Removes a previously configured and added Reference to an IAcsReaderListener.
	 * @param reference A Reference to an IAcsReaderListener to remove.
	 */
	public void removeListenerReference(Reference<IAcsReaderListener> reference)
	{
		_readerEventsNotifier.removeListenerReference(reference);
	}
	
	public static void removeListenerReference(Activity activity, Reference<IAcsReaderListener> reference)
	{
		AcsReaderFragment fragment = getInstance(activity, false);
		if (fragment != null)
			fragment.removeListenerReference(reference);
	}
}
