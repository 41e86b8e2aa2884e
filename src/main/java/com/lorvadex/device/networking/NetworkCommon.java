package com.lorvadex.device.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorvadex.device.logging.LogHive;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkCommon {

    /**
     * Gets the wireless MAC address of the device.
     *
     * @param context {@link android.content.Context} to use for retrieving needed metadata
     * @return a {@link String} containing the formatted wireless MAC address
     */
    public static String getWirelessMacAddress(Context context) {
        // Stays empty when the lookup throws, so callers get "" rather than null on failure; a
        // null from the platform call is passed through unchanged.
        String wirelessMacAddress = "";

        // Any failure, including a null service or connection info, is logged and swallowed
        // instead of reaching the caller.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            wirelessMacAddress = info.getMacAddress();
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        return wirelessMacAddress;
    }

    /**
     * Gets whether the connected network can be reached by the device.
     *
     * @param context {@link android.content.Context} to use for retrieving needed metadata
     * @return a boolean whether the network is online
     */
    public static boolean isOnline(Context context) {
        // No active network yields null info, which is reported as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as online, so this can return true before
        // traffic can actually flow.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static InetAddress resolveUrl(String url) throws UnknownHostException {
        // The name is passed straight to host resolution, so it must be a bare host name or
        // address, not a full URL with scheme or path.
        return InetAddress.getByName(url);
    }

    /**
     * Null connections are ignored and disconnect errors are logged, so this can run
     * unconditionally in cleanup code.
     */
    public static void safeClose(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception ex) {
                LogHive.safeLogException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of throwing when resolution fails, so callers must check the result.
     */
    public static InetAddress safeResolveUrl(String url) {
        InetAddress resolved = null;

        try {
            resolved = resolveUrl(url);
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        return resolved;
    }
}
