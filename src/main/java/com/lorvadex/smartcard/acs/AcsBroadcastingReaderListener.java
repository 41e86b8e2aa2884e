/*
 * Turns each reader and tag event into an NfcBroadcastIntent and sends it as an ordered broadcast
 * through the application context, so receivers anywhere in the app can react. The context is held
 * weakly, and once it is no longer available the event is dropped without a broadcast. Reader
 * connect and disconnect events carry a null tag UID.
 */
package com.lorvadex.smartcard.acs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.acs.smartcard.Reader;
import com.lorvadex.device.nfc.NfcBroadcastIntent;
import com.lorvadex.utilities.References;

import java.lang.ref.WeakReference;

public class AcsBroadcastingReaderListener implements IAcsReaderListener
{
	/**
	 * Holds the application context rather than the context passed in, and holds it weakly, so an
	 * activity given to the constructor is not kept alive by this listener.
	 */
	protected WeakReference<Context> _appContextReference;
	
	public AcsBroadcastingReaderListener(Context appContext)
	{
		_appContextReference = new WeakReference<Context>(appContext.getApplicationContext());
	}
	
	/**
	 * Fills in the reader name and tag UID. The USB serial number is added only on API 21 and
	 * later, where UsbDevice.getSerialNumber exists.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected NfcBroadcastIntent createBroadcastIntent(NfcBroadcastIntent.BroadcastTypes type,
			Reader reader, @Nullable String tagUid)
	{
		NfcBroadcastIntent broadcast = new NfcBroadcastIntent(type);
		broadcast.setReaderName(reader.getReaderName()).
				setTagUid(tagUid);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			broadcast.setReaderSerialNumber(reader.getDevice().getSerialNumber());

		return broadcast;
	}
	
	@Override
	public void readerConnected(final Reader reader)
	{
		Context appContext = References.safeGetValue(_appContextReference);
		if (appContext == null)
			return;
		
		NfcBroadcastIntent broadcast = createBroadcastIntent(NfcBroadcastIntent.BroadcastTypes.ReaderConnected,
				reader, null);
		// A null receiver permission lets any receiver get the intent. Ordered delivery hands it
		// to one receiver at a time, in priority order.
		appContext.sendOrderedBroadcast(broadcast, null);
	}
	
	@Override
	public void readerDisconnected(final Reader reader)
	{
		Context appContext = References.safeGetValue(_appContextReference);
		if (appContext == null)
			return;
		
		NfcBroadcastIntent broadcast = createBroadcastIntent(NfcBroadcastIntent.BroadcastTypes.ReaderDisconnected,
				reader, null);
		appContext.sendOrderedBroadcast(broadcast, null);
	}
	
	@Override
	public void tagInserted(final Reader reader, final String tagUid)
	{
		Context appContext = References.safeGetValue(_appContextReference);
		if (appContext == null)
			return;
		
		NfcBroadcastIntent broadcast = createBroadcastIntent(NfcBroadcastIntent.BroadcastTypes.TagInserted,
				reader, tagUid);
		appContext.sendOrderedBroadcast(broadcast, null);
	}
	
	@Override
	public void tagRemoved(final Reader reader, final String tagUid)
	{
		Context appContext = References.safeGetValue(_appContextReference);
		if (appContext == null)
			return;
		
		NfcBroadcastIntent broadcast = createBroadcastIntent(NfcBroadcastIntent.BroadcastTypes.TagRemoved,
				reader, tagUid);
		appContext.sendOrderedBroadcast(broadcast, null);
	}
}
