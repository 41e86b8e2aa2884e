/*
 * Keeps one shared pair of Google Play services clients. One streams fused location fixes into a
 * listener that caches the latest fix and, while a university is selected, saves changed fixes as
 * Geolocation records. The other registers activity-recognition updates, which reach
 * ActivityRecognitionService through a PendingIntent. The constructor only builds the clients;
 * connect() starts them, and each onConnected callback then requests its updates, so the location
 * request in effect is the one held at connect time. enableLocationReporting swaps that request by
 * disconnecting and reconnecting, and connect, disconnect and the connection queries all
 * synchronize on ApiClientLock.
 */
package com.lorvadex.attendance.bus.services;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.common.CloseablesRegistrar;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.databases.routines.GeolocationRoutines;
import com.lorvadex.attendance.bus.models.geolocations.Geolocation;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.state_machines.MainActivityStateMachine;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.Uuids;

import java.io.Closeable;
import java.io.IOException;

/**
 * Implements Closeable so the instance can be handed to CloseablesRegistrar; close() disconnects
 * the clients and drops their references.
 */
public final class LocationService implements Closeable {

    public static final String TAG = "LocationService";

    /**
     * 120000 ms (1 × 1000 × 60 × 2), two minutes between fixes; used only by
     * getLocationRequestForNotInVehicle.
     */
    public static final int DEFAULT_NOT_IN_VEHICLE_LOCATION_REPORTING_INTERVAL_MILLIS = (1 * 1000 * 60 * 2);
    /**
     * 296 ms interval for the background request, which is the request the service starts with.
     */
    public static final int DEFAULT_BACKGROUND_REPORTING_INTERVAL_MILLIS = (1 * 296);
    /**
     * 10000 ms, ten seconds between fixes, paired with high accuracy in
     * getLocationRequestForInVehicle.
     */
    public static final int DEFAULT_IN_VEHICLE_LOCATION_REPORTING_INTERVAL_MILLIS = (1 * 10000);
    /**
     * 5000 ms floor on how often fixes may arrive, shared by the not-in-vehicle and in-vehicle
     * requests; for the two-minute request this lets fixes arrive as often as every five seconds
     * when they are available.
     */
    public static final int DEFAULT_FASTEST_REPORTING_INTERVAL_MILLIS = (1 * 5000);
    /**
     * 2000 ms, shorter than either interval it is paired with (two minutes and ten seconds).
     */
    public static final int DEFAULT_MAX_WAIT_TIME_MILLIS = (1 * 2000);
    /**
     * Five-second interval passed to requestActivityUpdates once the activity recognition client
     * connects.
     */
    public static final int DEFAULT_ACTIVITY_RECOGNITION_INTERVAL_MILLIS = (1 * 5000);

    /**
     * Private so only getInstance creates the object, and initialize runs once for it.
     */
    private LocationService() {
        super();
        initialize();
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from creating two
     * instances; volatile on _instance makes the fully built object visible to other threads.
     */
    public static LocationService getInstance() {
        if (_instance == null) {
            synchronized (_instanceLock) {
                if (_instance == null)
                    _instance = new LocationService();
            }
        }
        return _instance;
    }

    private static volatile LocationService _instance;
    private static final Object _instanceLock = new Object();

    /**
     * Builds both clients and the PendingIntent without connecting anything; any exception is
     * logged and swallowed, so the instance can exist with some fields still unset.
     */
    private void initialize() {
        try {
            LogUtility.log(LogTypes.Informational, "Application", "Initializing location API client...");
            CloseablesRegistrar.getInstance().register(this);

            final Context context = App.getContext();

            // A single listener object is kept so disconnect can pass the same instance to
            // removeLocationUpdates that onConnected passed to requestLocationUpdates.
            _locationListener = new LocationLogger();

            // Starts with the background request; enableLocationReporting may replace it later.
            _locationRequest = getLocationRequestForBackground();

            _locationApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            LogUtility.log(LogTypes.Informational, TAG, "Location API client -> connected");
                            // A new connection clears the flag that disconnect(true) set.
                            _isDisconnectedForInactivity = false;

                            // Location permission is not requested here; without it no updates are requested
                            final Context context = App.getContext();
                            boolean permissionGranted = true;
                            // Updates are skipped only when both fine and coarse are denied; for
                            // example, coarse granted and fine denied still leads to
                            // requestLocationUpdates.
                            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                                permissionGranted = false;
                            if (permissionGranted) {
                                // Reads _locationRequest at connect time, so assigning a new
                                // request has no effect until the client reconnects.
                                LocationServices.FusedLocationApi.requestLocationUpdates(_locationApiClient, _locationRequest, _locationListener)
                                        .setResultCallback(new ResultCallback<Status>() {

                                            @Override
                                            public void onResult(@NonNull Status status) {
                                                // A failed request is only logged; nothing retries
                                                // it, and the client stays connected without
                                                // updates.
                                                if (!status.isSuccess()) {

                                                    LogUtility.log(LogTypes.Informational, TAG, "Error requesting location updates: status_code = " + status.getStatusCode() + ", status_message = " + status.getStatusMessage());

                                                }
                                            }
                                        });
                            } else
                                LogUtility.log(LogTypes.Informational, TAG, "Location permission(s) have not been granted; exiting...");
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // Only logs the cause; no updates are re-requested here.
                            try {
                                LogUtility.log(LogTypes.Informational, TAG, "Location API client -> connection suspended: cause = " + cause);
                            } catch (Exception er) {
                                LogUtility.logError(TAG, er);
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // The failure is only logged; no resolution is started.
                            final int errorCode = connectionResult.getErrorCode();
                            final String errorMessage = connectionResult.getErrorMessage();
                            LogUtility.log(LogTypes.Informational, "Application", "Location API connection failed: error_code = " + String.valueOf(errorCode) + ", error_message = " + Strings.valueOrEmpty(errorMessage));
                        }
                    })
                    .build();

            LogUtility.log(LogTypes.Informational, "Application", "Location API client initialized.");

            LogUtility.log(LogTypes.Informational, "Application", "Initializing activity recognition API client...");

            // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent for the same
            // service is reused with its extras replaced rather than a second one being created.
            _activityRecognitionPendingIntent = PendingIntent.getService(
                    App.getContext(),
                    0,
                    getIntentForActivityUpdates(),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            _activityRecognitionApiClient = new GoogleApiClient.Builder(App.getContext())
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            try {
                                LogUtility.log(LogTypes.Informational, TAG, "Activity recognition API client -> connected");
                                // Activity updates go every five seconds to
                                // ActivityRecognitionService through the PendingIntent, not to a
                                // listener in this class.
                                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                                        _activityRecognitionApiClient,
                                        DEFAULT_ACTIVITY_RECOGNITION_INTERVAL_MILLIS,
                                        _activityRecognitionPendingIntent)
                                        .setResultCallback(new ResultCallback<Status>() {

                                            @Override
                                            public void onResult(@NonNull Status status) {
                                                if (!status.isSuccess()) {

                                                    LogUtility.log(LogTypes.Informational, TAG, "Error requesting location updates: status_code = " + status.getStatusCode() + ", status_message = " + status.getStatusMessage());

                                                }
                                            }
                                        });
                            } catch (Exception er) {
                                LogUtility.logError(TAG, er);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            try {
                                LogUtility.log(LogTypes.Informational, TAG, "Activity recognition API client -> connection suspended: cause = " + cause);
                            } catch (Exception er) {
                                LogUtility.logError(TAG, er);
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            final int errorCode = connectionResult.getErrorCode();
                            final String errorMessage = connectionResult.getErrorMessage();
                            LogUtility.log(LogTypes.Informational, "Application", "Activity recognition API connection failed: error_code = " + String.valueOf(errorCode) + ", error_message = " + Strings.valueOrEmpty(errorMessage));
                        }
                    })
                    .build();

            LogUtility.log(LogTypes.Informational, "Application", "Activity recognition API client initialized.");

        } catch (Exception er) {
            LogUtility.logError(TAG, er);
        }
    }

    /**
     * disconnect(false) removes updates and disconnects both clients; the finally block drops the
     * references even if that throws. The activity recognition client field is not cleared.
     * Afterwards connect, disconnect, getLastLocation and both isConnected methods dereference a
     * null location client, so they must not be called after close.
     */
    @Override
    public void close() throws IOException {
        try {
            disconnect();
        } finally {
            _locationApiClient = null;
            _lastLocation = null;
            _locationRequest = null;
            _locationListener = null;
            _activityRecognitionPendingIntent = null;
        }
    }

    /**
     * Each client is started only when it is neither connected nor connecting, so repeated calls
     * issue no second connect; connecting completes asynchronously, and the onConnected callbacks
     * request the updates.
     */
    public void connect() {
        synchronized (ApiClientLock) {
            GoogleApiClient locationApiClient = getLocationApiClient();
            if (!locationApiClient.isConnected()) {
                if (!locationApiClient.isConnecting())
                    locationApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }

            GoogleApiClient activityRecognitionApiClient = getActivityRecognitionApiClient();
            if (!activityRecognitionApiClient.isConnected()) {
                if (!activityRecognitionApiClient.isConnecting())
                    activityRecognitionApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        }
    }

    public GoogleApiClient getActivityRecognitionApiClient() {
        return _activityRecognitionApiClient;
    }

    public GoogleApiClient getLocationApiClient() {
        return _locationApiClient;
    }

    public void disconnect() {
        disconnect(false);
    }

    /**
     * With isInactivity true, location updates stop but activity recognition stays connected, and
     * the flag that isDisconnectedForInactivity reports stays set until the next onConnected
     * clears it.
     */
    public void disconnect(boolean isInactivity) {
        synchronized (ApiClientLock) {
            try {
                // removeLocationUpdates needs a connected client, so it is skipped while the
                // client is only connecting.
                if (_locationApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(_locationApiClient, _locationListener);
            } finally {
                // In a finally block so the flag is set and the client disconnected even if
                // removing updates throws.
                _isDisconnectedForInactivity = isInactivity;

                // A client that is still connecting is disconnected too, which abandons the
                // pending connection.
                if (_locationApiClient.isConnected()
                        || _locationApiClient.isConnecting()) {
                    try {
                        _locationApiClient.disconnect();
                    } catch (Exception er) {
                        LogUtility.logError(TAG, er);
                    }
                }

                // Activity (i.e., motion) events stay registered when disconnecting for inactivity
                // (i.e., when the device is still), so that movement is still reported through the
                // ActivityRecognitionService.
                if (!isInactivity) {
                    disconnectActivityRecognition();
                }
            }
        }
    }

    /**
     * Same remove-then-disconnect order as for the location client, guarded by a null check on the
     * client.
     */
    private void disconnectActivityRecognition() {
        synchronized (ApiClientLock) {
            if (_activityRecognitionApiClient != null) {
                try {
                    if (_activityRecognitionApiClient.isConnected())
                        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                                _activityRecognitionApiClient,
                                _activityRecognitionPendingIntent);
                } finally {
                    if (_activityRecognitionApiClient.isConnected()
                            || _activityRecognitionApiClient.isConnecting()) {
                        try {
                            _activityRecognitionApiClient.disconnect();
                        } catch (Exception er) {
                            LogUtility.logError(TAG, er);
                        }
                    }
                }
            }
        }
    }

    public boolean isDisconnectedForInactivity() {
        return _isDisconnectedForInactivity;
    }

    /**
     * Background request: 296 ms interval with balanced power accuracy; unlike the other two
     * requests it sets no fastest interval or max wait.
     */
    public static LocationRequest getLocationRequestForBackground() {
        LocationRequest result = new LocationRequest();
        result.setInterval(DEFAULT_BACKGROUND_REPORTING_INTERVAL_MILLIS);
        result.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return result;
    }

    /**
     * Two-minute interval with balanced power accuracy, a five-second fastest interval and a
     * two-second max wait.
     */
    public static LocationRequest getLocationRequestForNotInVehicle() {
        LocationRequest result = new LocationRequest();
        result.setInterval(DEFAULT_NOT_IN_VEHICLE_LOCATION_REPORTING_INTERVAL_MILLIS);
        result.setFastestInterval(DEFAULT_FASTEST_REPORTING_INTERVAL_MILLIS);
        result.setMaxWaitTime(DEFAULT_MAX_WAIT_TIME_MILLIS);
        result.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return result;
    }

    /**
     * Ten-second interval with high accuracy; fastest interval and max wait match the
     * not-in-vehicle request.
     */
    public static LocationRequest getLocationRequestForInVehicle() {
        LocationRequest result = new LocationRequest();
        result.setInterval(DEFAULT_IN_VEHICLE_LOCATION_REPORTING_INTERVAL_MILLIS);
        result.setFastestInterval(DEFAULT_FASTEST_REPORTING_INTERVAL_MILLIS);
        result.setMaxWaitTime(DEFAULT_MAX_WAIT_TIME_MILLIS);
        result.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return result;
    }

    /**
     * Only fine location is checked here, while onConnected also accepts coarse; with only coarse
     * granted this method does nothing.
     */
    public void enableLocationReporting(LocationRequest locationRequest) {
        final Context context = App.getContext();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The request is swapped only when one is held and the new one differs by equals. For
            // example, going from background to in-vehicle stores the new request, disconnects,
            // and connect() below makes onConnected request in-vehicle updates. An equal request
            // just calls connect(), which does nothing if already connected. After close() the
            // field is null, so the new request is not stored.
            if ((_locationRequest != null)
                    && (!_locationRequest.equals(locationRequest))) {
                _locationRequest = locationRequest;
                // Full disconnect, which also stops activity recognition and clears the inactivity
                // flag; connect() restarts both clients.
                disconnect();
            }

            connect();
        }
    }

    /**
     * When fine location is denied this only asks for coarse and fine. The answer goes to the
     * activity's permission callback with requestCode, and reporting is not enabled in that
     * branch, so the caller must call again after the grant.
     */
    public void enableLocationReportingWithPermissionRequest(final Activity activity, int requestCode, LocationRequest locationrequest) {
        final Context context = App.getContext();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            enableLocationReporting(locationrequest);
        else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    requestCode);
        }
    }

    /**
     * Explicit intent for ActivityRecognitionService, wrapped by the activity-updates
     * PendingIntent.
     */
    private Intent getIntentForActivityUpdates() {
        Intent result = new Intent(App.getContext(), ActivityRecognitionService.class);
        return result;
    }

    /**
     * When connected, asks the fused provider if either permission is granted and returns null if
     * both are denied. When not connected, returns the fix last cached by LocationLogger, which is
     * null if none has arrived.
     */
    public Location getLastLocation() {
        synchronized (ApiClientLock) {
            Location result = null;
            if (_locationApiClient.isConnected()) {
                final Context context = App.getContext();
                boolean permissionGranted = true;
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    permissionGranted = false;
                if (permissionGranted)
                    result = LocationServices.FusedLocationApi.getLastLocation(_locationApiClient);
            } else
                result = _lastLocation;
            return result;
        }
    }

    /**
     * Reports the location client only; the activity recognition client may be in a different
     * state.
     */
    public boolean isConnected() {
        synchronized (ApiClientLock) {
            return _locationApiClient.isConnected();
        }
    }

    public boolean isConnectedOrConnecting() {
        synchronized (ApiClientLock) {
            return _locationApiClient.isConnected() || _locationApiClient.isConnecting();
        }
    }

    /**
     * Public so callers can hold the same lock across several calls; the connect, disconnect and
     * connection-query methods all synchronize on it.
     */
    public final Object ApiClientLock = new Object();
    /**
     * Set by disconnect and cleared by the location client's onConnected.
     */
    private boolean _isDisconnectedForInactivity = false;
    private PendingIntent _activityRecognitionPendingIntent;
    private GoogleApiClient _activityRecognitionApiClient;
    private GoogleApiClient _locationApiClient;
    /**
     * Written only by LocationLogger when a changed fix arrives; getLastLocation returns it while
     * the client is disconnected.
     */
    private Location _lastLocation;
    private LocationRequest _locationRequest;
    private LocationListener _locationListener;

    /**
     * Receives fused location fixes, ignores one identical to the cached fix, and caches and saves
     * changed ones.
     */
    private final class LocationLogger implements LocationListener {

        /**
         * Uses do/while(false) as a breakable block: each failed check breaks out with false, and
         * true is set only if every check passes. Either argument null gives false, so the first
         * fix, with nothing cached, always counts as new. Each optional field must be present on
         * both fixes or absent on both, and hold the same value compared exactly; for example,
         * equal coordinates where only one fix has a speed count as different.
         */
        private boolean areLocationsEqual(Location location1, Location location2) {
            boolean result = false;
            do {
                if ((location1 == null) || (location2 == null))
                    break;
                if ((location1.getLatitude() != location2.getLatitude()) ||
                        (location1.getLongitude() != location2.getLongitude()))
                    break;
                if (((location1.hasAccuracy()) && (!location2.hasAccuracy())) ||
                        ((!location1.hasAccuracy()) && (location2.hasAccuracy())) ||
                        (location1.getAccuracy() != location2.getAccuracy()))
                    break;
                if (((location1.hasAltitude()) && (!location2.hasAltitude())) ||
                        ((!location1.hasAltitude()) && (location2.hasAltitude())) ||
                        (location1.getAltitude() != location2.getAltitude()))
                    break;
                if (((location1.hasBearing()) && (!location2.hasBearing())) ||
                        ((!location1.hasBearing()) && (location2.hasBearing())) ||
                        (location1.getBearing() != location2.getBearing()))
                    break;
                if (((location1.hasSpeed()) && (!location2.hasSpeed())) ||
                        ((!location1.hasSpeed()) && (location2.hasSpeed())) ||
                        (location1.getSpeed() != location2.getSpeed()))
                    break;
                result = true;
            } while (false);
            return result;
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                // Compared with the fix this logger had before: the provider's last location is
                // already the new fix.
                Location previousLocation = _lastLocation;
                if (!areLocationsEqual(previousLocation, location)) {
                    _lastLocation = location;

                    MainActivityStateMachine m = MainActivityStateMachine.getInstance();
                    // Fixes are cached in any state but saved only while the main activity state
                    // machine is in UniversitySelected.
                    if (m.isInState(MainActivityStateMachine.States.UniversitySelected)) {
                        LogUtility.log(LogTypes.Informational, LocationService.TAG, "Saving GPS location...");

                        // A null fix is cached but not saved.
                        if (location != null) {
                            // Each saved fix gets a new random id without separators.
                            Geolocation geolocation = new Geolocation(Uuids.getRandomUuidSansSeparators());
                            geolocation.populateFromLocation(location);

                            ApplicationStateMachine stateMachine = ApplicationStateMachine.getInstance();
                            // Links the record to this device: parent id is the web service
                            // registration id with parent type MobileRegistration, and both
                            // university numbers come from the selected university.
                            geolocation.ParentId = stateMachine.getWebServiceRegistrationId();
                            geolocation.ParentType = "MobileRegistration";
                            geolocation.Univnum = geolocation.EffectiveUnivnum = m.getSelectedUniversity().Univnum;
                            GeolocationRoutines.save(geolocation);
                        }

                        LogUtility.log(LogTypes.Informational, LocationService.TAG, "GPS Location saved.");
                    }
                }
            } catch (Exception er) {
                // Any failure, including in saving, is logged and dropped; _lastLocation already
                // holds the new fix by then, so the same fix will not be saved on a later call.
                LogUtility.logError(TAG, er);
            }
        }
    }

}
