// Stand-in for Google Play services' fused location API: hands on to Android's LocationManager,
// GPS for high accuracy and the network provider otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class FusedLocationProviderApi {

    /**
     * Locations come on the main looper, at most one each interval. A provider the device lacks, or
     * a missing permission, is reported through the result.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        String provider = (request._priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Only interval and priority are used; the fastest interval and maximum wait, which
            // Play services honours, are ignored here.
            getLocationManager(client).requestLocationUpdates(provider, request._interval, 0, listener, Looper.getMainLooper());
            return new PendingResult<>(new Status(Status.SUCCESS, null));
        } catch (RuntimeException er) {
            return new PendingResult<>(new Status(Status.ERROR, er.toString()));
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        getLocationManager(client).removeUpdates(listener);
    }

    /**
     * The newest of the enabled providers' last known locations, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location result = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if ((location != null) && ((result == null) || (location.getTime() > result.getTime())))
                result = location;
        }
        return result;
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
