/*
 * Static helpers around the device's default NfcAdapter for a given Activity or Context. Most of
 * them return quietly, or report false, when no adapter exists, and the safe* variants also catch,
 * log and print any exception. Foreground dispatch is meant to be enabled while the activity is in
 * the foreground and disabled again before it leaves, with scanned tags then arriving as intents
 * that getTagFromIntent and getTagUid read.
 */
package com.lorvadex.device.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.utilities.Bytes;

/**
 * General static class with common functionality for NFC fragments, activities, and other classes.
 */
public final class NfcCommon {

    public static void disableForegroundDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    public static boolean enableForegroundDispatch(Activity activity, Class<?> activityClazz) {
        boolean result = false;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        if (adapter != null) {
            // The pending intent reopens activityClazz with FLAG_ACTIVITY_SINGLE_TOP, so a scanned
            // tag reaches the existing top instance instead of a new one; on Android 12 and later
            // it must be FLAG_MUTABLE so the system can add the tag extras.
            PendingIntent pending = PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activityClazz).
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // Null filters and null tech lists route every discovered tag to this activity; true
            // is returned only on this path, when an adapter exists.
            adapter.enableForegroundDispatch(activity, pending, null, null);
            result = true;
        }

        return result;
    }

    /**
     * Returns null both for a null intent and for an intent without an EXTRA_TAG extra.
     */
    public static Tag getTagFromIntent(Intent intent) {
        Tag result = null;

        if (intent != null) {
            result = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }

        return result;
    }

    /**
     * Throws NullPointerException for a null tag; a tag with an empty ID yields null rather than
     * an empty string, otherwise the result is the ID in hex from Bytes.toHex.
     */
    public static String getTagUid(Tag tag) {
        String result;
        byte[] rawUid = tag.getId();

        if (rawUid.length > 0) {
            result = Bytes.toHex(rawUid);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns false both when the device has no adapter and when the lookup throws.
     */
    public static boolean isNfcCapable(Context context) {
        boolean result = false;

        try {
            result = NfcAdapter.getDefaultAdapter(context) != null;
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        return result;
    }

    public static void safeDisableForegroundDispatch(Activity activity) {
        try {
            disableForegroundDispatch(activity);
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }
    }

    public static boolean safeEnableForegroundDispatch(Activity activity, Class<?> activityClazz) {
        boolean result = false;

        try {
            result = enableForegroundDispatch(activity, activityClazz);
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        return result;
    }

    public static void setNdefPushMessage(Activity activity, NdefMessage message) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        if (adapter != null) {
            adapter.setNdefPushMessage(message, activity);
        }
    }

    public static void setOnNdefPushCompleteCallback(Activity activity, NfcAdapter.OnNdefPushCompleteCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        if (adapter != null) {
            adapter.setOnNdefPushCompleteCallback(callback, activity);
        }
    }
}
