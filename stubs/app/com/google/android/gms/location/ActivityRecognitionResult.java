// Stand-in for Google Play services' ActivityRecognitionResult: the activities detected at one
// time, carried in an Intent's extras under EXTRA_RESULT.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable here and read with getSerializableExtra, while the library's result is Parcelable.
 */
public final class ActivityRecognitionResult implements Serializable {

    public static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
        _probableActivities = probableActivities;
        _time = time;
    }

    public static boolean hasResult(Intent intent) {
        return (intent != null) && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        DetectedActivity result = null;
        for (DetectedActivity activity : _probableActivities) {
            if ((result == null) || (activity._confidence > result._confidence))
                result = activity;
        }
        return result;
    }

    /**
     * Zero for an activity that was not detected.
     */
    public int getActivityConfidence(int activityType) {
        for (DetectedActivity activity : _probableActivities) {
            if (activity.getType() == activityType)
                return activity._confidence;
        }
        return 0;
    }

    public long getTime() {
        return _time;
    }

    private final List<DetectedActivity> _probableActivities;
    private final long _time;
}
