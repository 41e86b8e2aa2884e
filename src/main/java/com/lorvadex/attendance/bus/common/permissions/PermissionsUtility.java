/*
 * Asks at runtime, in one batched request, for whichever location and external-write permissions
 * the activity does not yet hold. The result arrives at the activity's permission callback with
 * the given request code.
 */
package com.lorvadex.attendance.bus.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for requesting permissions the app needs.
 */

public final class PermissionsUtility {

    public static void requestDefaultAppPermissions(Activity activity, int requestCode) {

        List<String> permissionsToRequest = new ArrayList<>();

        // Fine location alone decides this check, but both coarse and fine are then requested
        // together.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            permissionsToRequest.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){

            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Skipped when everything is already granted, so no empty request is made.
        if (permissionsToRequest.size() > 0) {

            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(
                    new String[permissionsToRequest.size()]),
                    requestCode);
        }
    }
}
