// Stand-in for Google Play services' GoogleApiAvailability: there is no service to repair here,
// so the error dialog only names the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GoogleApiAvailability {

    public static GoogleApiAvailability getInstance() {
        return _instance;
    }

    private static final GoogleApiAvailability _instance = new GoogleApiAvailability();

    /**
     * No resolution is started, so requestCode is not used.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error: " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
