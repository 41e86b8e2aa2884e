package com.lorvadex.smartcard;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvadex.smartcard.acs.AcsBroadcastingReaderListener;
import com.lorvadex.smartcard.acs.AcsReaderManager;
import com.lorvadex.smartcard.acs.IAcsReaderListener;

import java.lang.ref.Reference;

public class ExternalNfcService extends IntentService
{
	public static final String TAG = "ExternalNfcService";
	
	public class ExternalNfcServiceBinder extends Binder
	{
		ExternalNfcService getService()
		{
			return ExternalNfcService.this;
		}
	}
	
	/**
	 * This connection does nothing. It exists so that a bind creates the service and keeps it
	 * alive, and it must be the same instance passed to unbind.
	 */
	protected static final ServiceConnection AUTO_SERVICE_CONNECTION = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};
	
	/**
	 * This field is null before onCreate and again after onDestroy, so the listener methods throw
	 * if they are called outside that window.
	 */
	protected AcsReaderManager _acsReaderManager;
	
	protected final ExternalNfcServiceBinder _serviceBinder = new ExternalNfcServiceBinder();
	
	/**
	 * Creates an instance of the ExternalNfcService class.
	 */
	public ExternalNfcService()
	{
		super(ExternalNfcService.class.getSimpleName());
	}

	
	/**
	 * Adds a new IAcsReaderListener.
	 * @param listener A new IAcsReaderListener.
	 */
	public void addListener(IAcsReaderListener listener)
	{
		_acsReaderManager.addListener(listener);
	}
	
	/**
	 * Adds a Reference to a new IAcsReaderListener.
	 * @param reference A Reference to a new IAcsReaderListener.
	 */
	public void addListenerReference(Reference<IAcsReaderListener> reference)
	{
		_acsReaderManager.addListenerReference(reference);
	}

	
	/**
	 * Binds to an instance of ExternalNfcService contained by the current application context.
	 * @param context The application context from which to bind to the service.
	 * @param connection The service connection to use when binding.
	 * @throws NullPointerException if context is null.
	 */
	public static void bindService(Context context, ServiceConnection connection)
	{
		context.bindService(getServiceIntent(context), connection, Context.BIND_AUTO_CREATE);
	}

	
	/**
	 * Unbinds from an instance of ExternalNfcService.
	 * @param context The application context from which to unbind to the service.
	 * @param connection The service connection to use when unbinding.
	 * @throws NullPointerException if context is null.
	 */
	public static void unbindService(Context context, ServiceConnection connection)
	{
		context.unbindService(connection);
	}
	
	
	
	/**
	 * Gets an Intent for starting the ExternalNfcService.
	 * @param context The application context in which to operate.
	 * @return an Intent for starting the ExternalNfcService.
	 */
	protected static Intent getServiceIntent(Context context)
	{
		return new Intent(context, ExternalNfcService.class);
	}
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent)
	{
		return _serviceBinder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		_acsReaderManager = new AcsReaderManager(this);
		_acsReaderManager.addListener(new AcsBroadcastingReaderListener(this));
		// Reader discovery runs asynchronously, so the service may not see readers immediately
		// after it is created.
		_acsReaderManager.getRefreshReadersTask().executeAsynchronously();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Shutdown runs synchronously here so the readers are released before the manager
		// reference is dropped.
		_acsReaderManager.getShutdownTask().executeSynchronously();
		_acsReaderManager = null;
	}

	/**
	 * Incoming intents are never delivered here, because onStartCommand is overridden and does not
	 * call the superclass.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system is asked to recreate the service if it is killed.
		return START_STICKY;
	}

	
	/**
	 * Removes a previously configured and added IAcsReaderListener.
	 * @param listener An IAcsReaderListener to remove.
	 */
	public void removeListener(IAcsReaderListener listener)
	{
		_acsReaderManager.removeListener(listener);
	}
	
	/**
	 * Removes a previously configured and added Reference to an IAcsReaderListener.
	 * @param reference A Reference to an IAcsReaderListener to remove.
	 */
	public void removeListenerReference(Reference<IAcsReaderListener> reference)
	{
		_acsReaderManager.removeListenerReference(reference);
	}
	
	
	/**
	 * Starts the ExternalNfcService, connecting it with the current application context.
	 * @param context The application context in which to start the service.
	 * @throws NullPointerException if context is null.
	 */
	public static void startService(Context context)
	{
		context.startService(new Intent(context, ExternalNfcService.class));
	}
	
	/**
	 * Stops the ExternalNfcService.
	 * @param context The application context in which to stop the service.
	 * @throws NullPointerException if context is null.
	 */
	public static void stopService(Context context)
	{
		context.stopService(new Intent(context, ExternalNfcService.class));
	}
	
	/**
	 * Binding with auto-create starts the service if needed. The service lives until every binding
	 * is released, or it is stopped after an explicit start.
	 */
	public static void subscribeToNfcBroadcasts(Context context)
	{
		Intent serviceIntent = getServiceIntent(context);
		
		context.bindService(serviceIntent, AUTO_SERVICE_CONNECTION,
				Context.BIND_AUTO_CREATE);
	}
	
	public static void unsubscribeFromNfcBroadcasts(Context context)
	{
		context.unbindService(AUTO_SERVICE_CONNECTION);
	}
}
