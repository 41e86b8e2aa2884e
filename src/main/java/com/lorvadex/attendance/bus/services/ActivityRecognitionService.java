package com.lorvadex.attendance.bus.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.utilities.Dates;

/**
 * Turns activity recognition results into location request changes, keeping its transition state
 * in static fields so it survives each intent the service handles.
 */
public final class ActivityRecognitionService extends IntentService {

    public static final String TAG = "ActivityRecognitionService";
    //----------------------------------------------------------------------------------------//
    //------//
    //CONSTANTS
    //------//
    //----------------------------------------------------------------------------------------//
    private static final long ONE_HOUR_MILLIS = 1000 * 60 * 60;
    private static final long FIVE_MINUTES_MILLIS = 1000 * 60 * 5;
    //----------------------------------------------------------------------------------------//
    //------//
    //STATIC FIELDS
    //------//
    //----------------------------------------------------------------------------------------//
    private static int _lastActivityType = DetectedActivity.UNKNOWN;
    /**
     * Zero means no "still" period is being timed; it is set from the detection time of the first
     * confident STILL result and cleared by any confident moving or vehicle result.
     */
    private static long _millisFirstStill = 0;
    private static long _millisFirstNotInVehicle = 0;
    /**
     * Transition step within the current activity: 0 = none yet, 1 = first switch done (still or
     * not in vehicle), 2 = reporting disconnected for inactivity. It resets to 0 whenever the
     * activity type changes.
     */
    private static int _state = 0;

    //----------------------------------------------------------------------------------------//
    //REGION: CONSTRUCTOR
    //----------------------------------------------------------------------------------------//
    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                // Only the most probable activity is used; its confidence is read back as a 0-100
                // value and compared against the per-activity thresholds below.
                int activityType = result.getMostProbableActivity().getType();
                int confidence = result.getActivityConfidence(activityType);
                long detectionTimeMillis = result.getTime();

                String description = getActivityDescription(activityType);
                String lastDescription = getActivityDescription(_lastActivityType);

                LogUtility.log(LogTypes.Informational,
                        "LocationService",
                        "Received activity recognition update: most_probable_activity = " + description + ", last_activity_type = " + lastDescription);

                // A change of activity type restarts the transition state.
                if (activityType != _lastActivityType) {
                    // Resetting here, before the switch, lets a new activity repeat its first
                    // transition even if the previous activity had already advanced the state.
                    _state = 0;
                }

                LocationService locationService = LocationService.getInstance();

                switch (activityType) {
                    case DetectedActivity.IN_VEHICLE:
                        // If the confidence of the current activity is less than 50% then ignore it.
                        if (confidence < 50)
                            break;

                        LogUtility.log(LogTypes.Informational,
                                "LocationService",
                                "Transitioning to 'in vehicle' location mode...");

                            /* If we are now in vehicle then reset the timer for "first still" and
                               "first not in vehicle". */
                        _millisFirstStill = 0;
                        _millisFirstNotInVehicle = 0;

                        // Location client calls are made under the service's lock so connection
                        // checks and request changes are not interleaved with other users of the
                        // client.
                        synchronized (locationService.ApiClientLock) {
                            // If the location service is connected or disconnected due to inactivity
                            // then we can switch to a "in vehicle" location request.
                            if (locationService.isConnected() ||
                                    locationService.isDisconnectedForInactivity()) {
                                LocationRequest locationRequest = LocationService.getLocationRequestForInVehicle();
                                locationService.enableLocationReporting(locationRequest);

                                LogUtility.log(LogTypes.Informational,
                                        "LocationService",
                                        "Transitioning in to 'in vehicle' location mode...");
                            }
                        }
                        break;

                    case DetectedActivity.STILL:
                        // If the confidence of the current activity is less than 75% then ignore it.
                        if (confidence < 75)
                            break;

                            /* Reset the timer for "first not in vehicle" since we are still. */
                        _millisFirstNotInVehicle = 0;

                            /* If this is the first "still" activity then record the time of the
                               event. */
                        if (_millisFirstStill <= 0) {
                            // The period is timed from the detection's own timestamp but measured
                            // against the current UTC clock, so a delayed result counts the delay
                            // as time already still.
                            _millisFirstStill = detectionTimeMillis;
                        }

                            /* If we're still (unmoving) for a "long" time then we can swap to the
                               background location request. */
                        long stillMillis = Math.abs(Dates.getCurrentDateTimeUtc().getMillis() - _millisFirstStill);
                        // Each still step fires once per still run: after 5 minutes (300000 ms)
                        // state 0 moves to 1, and the break makes the one hour check wait for a
                        // later update.
                        if (stillMillis >= FIVE_MINUTES_MILLIS && _state == 0) {
                            LogUtility.log(LogTypes.Informational,
                                    "LocationService",
                                    "Transitioning to 'still' location mode...");
                            _state = 1;

                            synchronized (locationService.ApiClientLock) {
                                // Unlike the vehicle and moving cases, this switch is skipped when
                                // disconnected for inactivity, though state still advances to 1.
                                if (locationService.isConnected()) {
                                    LocationRequest locationRequest = LocationService.getLocationRequestForBackground();
                                    locationService.enableLocationReporting(locationRequest);

                                    LogUtility.log(LogTypes.Informational,
                                            "LocationService",
                                            "Transitioned to 'still' location mode.");
                                }
                            }

                            // The inactivity check is left for a later update.
                            break;
                        }

                            /* If we're still (unmoving) for an extended time then we disconnect
                               and stop location reporting. */
                        if (stillMillis >= ONE_HOUR_MILLIS && _state == 1) {
                            LogUtility.log(LogTypes.Informational,
                                    "LocationService",
                                    "Disabling location reporting due to inactivity...");
                            _state = 2;

                            synchronized (locationService.ApiClientLock) {
                                // Passing true marks this as an inactivity disconnect, which the
                                // vehicle and moving cases check for so they can reconnect.
                                locationService.disconnect(true);
                            }

                            LogUtility.log(LogTypes.Informational,
                                    "LocationService",
                                    "Location reporting disabled due to inactivity.");
                        }
                        break;

                    // Running and on foot fall through to the shared moving handling below; there
                    // is no break between these cases.
                    case DetectedActivity.RUNNING:
                        //Treat running the same as walking or on bicycle.

                    case DetectedActivity.ON_FOOT:
                        //Treat on foot the same as walking or on bicycle.

                    case DetectedActivity.ON_BICYCLE:
                    case DetectedActivity.TILTING:
                    case DetectedActivity.WALKING:
                        // If the confidence of the current activity is less than 75% then ignore it.
                        if (confidence < 75)
                            break;

                        /* Reset the timer for "first still" since we are moving. */
                        _millisFirstStill = 0;

                            /* If this is the first time we've been moving then record the time of the
                               event. */
                        if (_millisFirstNotInVehicle <= 0) {
                            _millisFirstNotInVehicle = detectionTimeMillis;
                        }

                        // If we have been moving for about 5 minutes or were previously still
                        // then it is time to swap to a "not in vehicle" location request.
                        long notInVehicleMillis = Math.abs(Dates.getCurrentDateTimeUtc().getMillis() - _millisFirstNotInVehicle);

                        // Coming straight from STILL switches at once, without waiting 5 minutes;
                        // state 0 keeps the switch to once per moving run.
                        if ((DetectedActivity.STILL == _lastActivityType || notInVehicleMillis >= FIVE_MINUTES_MILLIS) && _state == 0) {
                            LogUtility.log(LogTypes.Informational,
                                    "LocationService",
                                    "Transitioning to 'not in vehicle' location mode...");
                            _state = 1;

                            synchronized (locationService.ApiClientLock) {
                                // If the location service is connected or disconnected due to inactivity
                                // then we can swap to a "not in vehicle" location request.
                                if (locationService.isConnected() ||
                                        locationService.isDisconnectedForInactivity()) {
                                    LocationRequest locationRequest = LocationService.getLocationRequestForNotInVehicle();
                                    locationService.enableLocationReporting(locationRequest);

                                    LogUtility.log(LogTypes.Informational,
                                            "LocationService",
                                            "Transitioned to 'not in vehicle' location mode.");
                                }
                            }
                        }
                        break;

                    // Unrecognized activities don't update the last activity type.
                    default:
                        // Returning rather than breaking leaves _lastActivityType unchanged, so an
                        // UNKNOWN result between two others does not count as a change of
                        // activity.
                        return;
                }

                // Recorded even when confidence was below threshold, so a low-confidence result
                // still resets _state on the next differing type.
                _lastActivityType = activityType;
            }
        } catch (Exception ex) {
            LogUtility.logError("LocationService", ex);
        }
    }

    /**
     * Builds log text only; any unlisted type, including UNKNOWN, maps to the default text.
     */
    private String getActivityDescription(final int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "In Vehicle";

            case DetectedActivity.ON_BICYCLE:
                return "On Bicycle";

            case DetectedActivity.ON_FOOT:
                return "On Foot";

            case DetectedActivity.RUNNING:
                return "Running";

            case DetectedActivity.STILL:
                return "Still";

            case DetectedActivity.TILTING:
                return "Tilting'";

            case DetectedActivity.WALKING:
                return "Walking'";

            default:
                return "Unknown'";
        }
    }
}
