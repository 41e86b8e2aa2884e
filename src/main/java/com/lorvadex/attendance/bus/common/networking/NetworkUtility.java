package com.lorvadex.attendance.bus.common.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.device.networking.NetworkCommon;

/**
 * Network checks against the application context.
 */
public final class NetworkUtility {

    /**
     * Uses the application context, so the answer does not depend on any activity being alive.
     */
    public static boolean isNetworkAvailable() {

        return NetworkCommon.isOnline(App.getContext());
    }

    /**
     * True when the active network is Wi-Fi; no active network counts as not Wi-Fi.
     */
    public static boolean isUsingWifi() {

        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; the null check below treats
        // that as not Wi-Fi.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
