/*
 * Receives activity-recognition broadcasts from Google Play services and logs the most probable
 * detected activity next to the stored last activity type. Intents that carry no recognition
 * result are ignored. Any exception is logged rather than allowed to escape onReceive.
 */
package com.lorvadex.attendance.bus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;

public class ActivityRecognitionReceiver extends BroadcastReceiver
{
	public static String TAG = "ActivityRecognitionReceiver";
	
	public static final class Intents
	{
		/**
		 * Action and category names share one prefix; for example, ACTION_UPDATE is
		 * "com.lorvadex.attendance.bus.ActivityRecognitionReceiver.actions.UPDATE".
		 */
		public static final String PREFIX = "com.lorvadex.attendance.bus" + "." + "ActivityRecognitionReceiver";
		
		public static final String ACTION_PREFIX = PREFIX + "." + "actions";
		public static final String ACTION_UPDATE = ACTION_PREFIX + "." + "UPDATE";
		
		public static final String CATEGORY_PREFIX = PREFIX + "." + "categories";
		public static final String CATEGORY_LOCATION_SERVICES = CATEGORY_PREFIX + "." + "LOCATION_SERVICES";
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// hasResult checks whether the intent carries a recognition result; all other
			// broadcasts fall through without logging.
			if(ActivityRecognitionResult.hasResult(intent))
			{
				ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
				
				// The type is one of the DetectedActivity constants, which getActivityDescription
				// turns into a label.
				int currentActivity = result.getMostProbableActivity().getType();
				result.getActivityConfidence(currentActivity);
				result.getTime();
				
				LogUtility.log
				(
					LogTypes.Informational,
					TAG,
					"Received activity recognition update: most_probable_activity = " + getActivityDescription(currentActivity) + ", last_activity_type = " + getActivityDescription(_lastActivityType)
				);
			}
		}
		catch(Exception x)
		{
			// Catching here keeps a failure from propagating out of the broadcast callback.
			LogUtility.logError(TAG, x);
		}
	}
	
	private long _millisFirstStill = 0;
	private long _millisFirstNotInVehicle = 0;
	/**
	 * This starts as DetectedActivity.UNKNOWN, so it is labelled "Unknown" until set.
	 */
	private int _lastActivityType = DetectedActivity.UNKNOWN;

	/**
	 * Durations are in milliseconds: 3,600,000 for one hour and 300,000 for five minutes.
	 */
	private static final long ONE_HOUR = 60 * 60 * 1000;
	private static final long FIVE_MINUTES = 5 * 60 * 1000;
	
	/**
	 * Maps a DetectedActivity code to a readable label for log lines; any code not listed falls
	 * through to the default label.
	 */
	private String getActivityDescription(int activityType)
    {
    	switch(activityType)
    	{
        	case DetectedActivity.IN_VEHICLE:

        		return "In Vehicle";
        		
    		case DetectedActivity.ON_BICYCLE:

    			return "On Bicycle";
    			
    		case DetectedActivity.ON_FOOT:

    			return "On Foot";
    			
    		case DetectedActivity.WALKING:

    			return "Walking'";
    			
    		case DetectedActivity.RUNNING:

    			return "Running";
    			
    		case DetectedActivity.STILL:

    			return "Still";
    			
    		case DetectedActivity.TILTING:

    			return "Tilting'";
    			
        	case DetectedActivity.UNKNOWN:
        	default:

        		return "Unknown'";
    	}
    }
}
