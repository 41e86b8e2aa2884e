/*
 * Subscribes an activity to app-wide NFC broadcasts by attaching one shared
 * AcsBroadcastingReaderListener to that activity's reader fragment. It uses the support-library
 * fragment for a FragmentActivity and the platform fragment otherwise.
 */
package com.lorvadex.smartcard.acs;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

public final class AcsReaderCommon
{
	/**
	 * Created lazily on first use and shared by every activity. Subscribe and unsubscribe
	 * therefore pass the same instance, so removal can match the listener that was added.
	 */
	private static AcsBroadcastingReaderListener _broadcastingReaderListener;
	
	public static void subscribeToNfcBroadcasts(Activity activity)
	{
		AcsBroadcastingReaderListener broadcastingReaderListener;
		
		if (_broadcastingReaderListener == null)
		{
			broadcastingReaderListener = new AcsBroadcastingReaderListener(activity);
			_broadcastingReaderListener = broadcastingReaderListener;
		}
		else
		{
			broadcastingReaderListener = _broadcastingReaderListener;
		}
		
		// A FragmentActivity is routed to the compat fragment because such an activity uses the
		// support fragment manager.
		if (activity instanceof FragmentActivity)
		{
			AcsReaderFragmentCompat.addListener((FragmentActivity) activity, broadcastingReaderListener);
		}
		else
		{
			AcsReaderFragment.addListener(activity, broadcastingReaderListener);
		}
	}
	
	public static void unsubscribeFromNfcBroadcasts(Activity activity)
	{
		AcsBroadcastingReaderListener broadcastingReaderListener;
		
		if (_broadcastingReaderListener == null)
		{
			broadcastingReaderListener = new AcsBroadcastingReaderListener(activity);
			_broadcastingReaderListener = broadcastingReaderListener;
		}
		else
		{
			broadcastingReaderListener = _broadcastingReaderListener;
		}
		
		if (activity instanceof FragmentActivity)
		{
			AcsReaderFragmentCompat.removeListener((FragmentActivity) activity, broadcastingReaderListener);
		}
		else
		{
			AcsReaderFragment.removeListener(activity, broadcastingReaderListener);
		}
	}
}
