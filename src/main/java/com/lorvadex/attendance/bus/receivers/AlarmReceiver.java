/*
 * Schedules repeating alarms through AlarmManager for the clean-up and data-sync jobs, and handles
 * them when they fire. setAlarm builds an explicit intent carrying the alarm type's code and uses
 * that code as the PendingIntent request code, so each type has its own pending intent. It cancels
 * any earlier alarm of that type first. When the broadcast arrives, onReceive maps the code back
 * to an AlarmTypes value and starts maintenance or synchronization.
 */
package com.lorvadex.attendance.bus.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.services.MaintenanceService;
import com.lorvadex.attendance.bus.services.SynchronizationService;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public class AlarmReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			// Intents with no action, or with any action other than PROCESS_ALARM, are ignored.
			if(Strings.isNotNullOrWhitespace(action))
			{
				if(Intents.ACTION_PROCESS_ALARM.equals(action))
				{
					// The int extra is turned into a string to look it up in the code map. A
					// missing extra gives code 0, which maps to Unknown. For example, extra 2
					// becomes "2", which maps to Sync.
					AlarmTypes alarmType = AlarmTypes.parseOrDefault(String.valueOf(intent.getIntExtra(ARG_ALARM_TYPE, AlarmTypes.Unknown.getCode())), AlarmTypes.Unknown);
					
					LogUtility.log(LogTypes.Informational, TAG, "Received alarm: alarm_type = " + alarmType.name());
					
					switch(alarmType)
					{
						case Clean:
							
							MaintenanceService.performMaintenance(MaintenanceService.MaintenanceType.Clean);
							
							break;
							
						case Sync:
							SynchronizationService.synchronizeData(false, true);
							break;
						
						// An Unknown alarm is logged above but starts no work.
						case Unknown:
						default:
							
							break;
					}
				}
			}
		}
		catch(Exception x)
		{
			LogUtility.logError(TAG, x);
		}
	}

	/**
	 * Each value's integer code is carried as the intent extra and used as the PendingIntent
	 * request code, so codes must stay distinct.
	 */
	public static enum AlarmTypes
	{
		Unknown(0),
		
		Clean(1),
		Sync(2);
		
		private static CaseInsensitiveMap<AlarmTypes> _codeMappings;
		
		private int _code;
		
		static
		{
			// The map holds both the name and the code string of each value, three slots per
			// value. Lookup ignores case, so "sync", "SYNC" and "2" all give Sync.
			_codeMappings = new CaseInsensitiveMap<AlarmTypes>(AlarmTypes.values().length * 3);
			
			for(AlarmTypes value : AlarmTypes.values())
			{
				_codeMappings.put(value.name(), value);
				_codeMappings.put(String.valueOf(value._code), value);
			}
		}
		
		private AlarmTypes(int code)
		{
			_code = code;
		}
		
		public int getCode()
		{
			return _code;
		}
		
		public static AlarmTypes parse(String value)
		{
			// Returns null when the value matches no name or code.
			return AlarmTypes.parseOrDefault(value, null);
		}
		
		public static AlarmTypes parseOrDefault(String value, AlarmTypes orDefault)
		{
			AlarmTypes mappedValue = _codeMappings.get(value);
			
			return (mappedValue != null) ? mappedValue : orDefault;
		}
		
		/**
		 * Converts the int to its string form so it uses the same map as the string lookup.
		 */
		public static AlarmTypes parseOrDefault(int value, AlarmTypes orDefault)
		{
			return parseOrDefault(String.valueOf(value), orDefault);
		}
	}
	
	public static final String TAG = "AlarmReceiver";
	
	private static final String ARG_ALARM_TYPE = "alarm_type";
	
	public static final class Intents
	{
		private static final String PREFIX = "com.lorvadex.attendance.bus" + "." + "AlarmReceiver";
		private static final String ACTION_PREFIX = PREFIX + "." + "actions";
		
		public static final String ACTION_PROCESS_ALARM = ACTION_PREFIX + "." + "PROCESS_ALARM";
	}
	
	public static void setAlarm(AlarmTypes alarmType)
	{
		if(alarmType != null)
		{
			// Sets a 15-minute default, 900,000 ms, which applies to Unknown and to Sync when the
			// app is neither signing in nor signed in.
			long interval = 15 * 60 * 1000;
			switch(alarmType)
			{
				case Clean:
					
					// Clean runs once a day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits
					// in int arithmetic before widening to long.
					interval = 1 * 24 * 60 * 60 * 1000;
					
					break;
					
				case Sync:
					
					if
					(
						ApplicationStateMachine.getInstance().isInState(ApplicationStateMachine.States.SigningIn)
						||
						ApplicationStateMachine.getInstance().isInState(ApplicationStateMachine.States.SignedIn)
					)
					{
						// While signing in or signed in, Sync uses the user's chosen frequency; a
						// value of zero or less stops it being scheduled below.
						interval = Preferences.User.getDataSyncFrequency();
					}
					
					break;
					
				case Unknown:
				default:
					
					break;
			}
			
			// A non-positive interval schedules nothing and also leaves any existing alarm of this
			// type untouched, because the cancel happens inside this block.
			if(interval > 0)
			{
				// Cancelling first removes an alarm set with an older interval before the new one
				// is registered.
				cancelAlarm(alarmType);
				
				LogUtility.log(LogTypes.Informational, TAG, "Configuring alarm: alarm_type = " + alarmType.name());
				
				Context context = App.getContext();
				
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				if(alarmManager != null)
				{
					// The first run is one interval from now by wall-clock time. RTC alarms do not
					// wake a sleeping device, and inexact repeating lets the system shift the
					// timing.
					long alarmTime = System.currentTimeMillis() + interval;
					
					Intent intent = getIntentForAlarmType(context, alarmType);
					
					alarmManager.setInexactRepeating
					(
						AlarmManager.RTC,
						alarmTime,
						interval,
						PendingIntent.getBroadcast(context, alarmType.getCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
					);
					
					LogUtility.log
					(
						LogTypes.Informational,
						TAG,
						"Alarm configured: alarm_type = " + alarmType.name() + ", interval = " + interval + ", next_run_millis = " + Dates.toLocalDateTime(alarmTime)
					);
				}
				else
				{
					LogUtility.log(LogTypes.Informational, TAG, "Alarm could not be configured; alarm manager was null: alarm_type = " + alarmType.name());
				}
			}
		}
	}

	public static void cancelAlarm(AlarmTypes alarmType)
	{
		if(alarmType != null)
		{
			LogUtility.log(LogTypes.Informational, TAG, "Canceling alarm: alarm_type = " + alarmType.name());
			
			Context context = App.getContext();
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if(alarmManager != null)
			{
				Intent intent = getIntentForAlarmType(context, alarmType);
				
				// This pending intent must match the one registered by setAlarm (same receiver,
				// action and request code) for the cancel to find it; the pending intent is then
				// cancelled as well.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmType.getCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
				
				pendingIntent.cancel();
				
				LogUtility.log(LogTypes.Informational, TAG, "Alarm canceled: alarm_type = " + alarmType.name());
			}
			else
			{
				LogUtility.log(LogTypes.Informational, TAG, "Alarm could not be canceled; alarm manager was null: alarm_type = " + alarmType.name());
			}
		}
	}
    
    /**
     * Builds an explicit intent aimed at this receiver with the PROCESS_ALARM action, so setAlarm
     * and cancelAlarm produce matching pending intents.
     */
    private static Intent getIntentForAlarmType(Context context, AlarmTypes alarmType)
    {
    	Intent intent = new Intent().setClass(context, AlarmReceiver.class);
    	intent.setAction(Intents.ACTION_PROCESS_ALARM);
		intent.putExtra(ARG_ALARM_TYPE, alarmType.getCode());
    	
		return intent;
    }
}
