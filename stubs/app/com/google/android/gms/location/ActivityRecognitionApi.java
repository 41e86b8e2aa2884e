// Stand-in for Google Play services' activity recognition API: recognition reads motion sensors,
// a device service not here, so the PendingIntents are only kept, and no result is sent to them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ActivityRecognitionApi {

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        _callbackIntents.add(callbackIntent);
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        _callbackIntents.remove(callbackIntent);
    }

    private final Set<PendingIntent> _callbackIntents = Collections.synchronizedSet(new HashSet<PendingIntent>());
}
