// Stand-in for Splunk MINT, a crash-reporting service: its calls write to android.util.Log, with
// the user and extra data beside each exception; nothing is sent.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Mint {

    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started: " + context.getPackageName());
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "Session closed: " + context.getPackageName());
    }

    public static void addExtraData(String key, String value) {
        _extraData.put(key, value);
    }

    public static void setUserIdentifier(String userIdentifier) {
        _userIdentifier = userIdentifier;
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "user = " + _userIdentifier + ", extra data = " + _extraData, exception);
    }

    private static final Map<String, String> _extraData = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static volatile String _userIdentifier;
}
