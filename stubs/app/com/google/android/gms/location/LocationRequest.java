// Stand-in for Google Play services' LocationRequest: how often and how precisely locations are
// wanted; requests with the same values are equal.
package com.google.android.gms.location;

public final class LocationRequest {

    /**
     * The library's values are 100 and 102, and its setters return the request for chaining.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 1;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 2;

    public void setInterval(long millis) {
        _interval = millis;
    }

    public void setFastestInterval(long millis) {
        _fastestInterval = millis;
    }

    public void setMaxWaitTime(long millis) {
        _maxWaitTime = millis;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LocationRequest))
            return false;
        LocationRequest request = (LocationRequest) other;
        return (_interval == request._interval) && (_fastestInterval == request._fastestInterval)
                && (_maxWaitTime == request._maxWaitTime) && (_priority == request._priority);
    }

    @Override
    public int hashCode() {
        return (int) (_interval * 31 + _priority);
    }

    long _interval;
    private long _fastestInterval;
    private long _maxWaitTime;
    int _priority;
}
