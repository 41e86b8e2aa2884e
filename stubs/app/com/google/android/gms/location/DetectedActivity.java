// Stand-in for Google Play services' DetectedActivity: an activity the device may be in, with the
// confidence (0-100) that it is.
package com.google.android.gms.location;

import java.io.Serializable;

public final class DetectedActivity implements Serializable {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    /**
     * Play services numbers STILL 3, UNKNOWN 4 and RUNNING 8, unlike here.
     */
    public static final int RUNNING = 3;
    public static final int STILL = 4;
    public static final int TILTING = 5;
    public static final int UNKNOWN = 6;
    public static final int WALKING = 7;

    public DetectedActivity(int type, int confidence) {
        _type = type;
        _confidence = confidence;
    }

    public int getType() {
        return _type;
    }

    private final int _type;
    final int _confidence;
}
