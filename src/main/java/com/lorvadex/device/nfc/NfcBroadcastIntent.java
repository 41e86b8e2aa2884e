/*
 * Builds and reads intents that announce NFC reader and tag events. Each of four action strings is
 * tied to a BroadcastTypes value, and the chained setters store the reader name, serial number and
 * tag UID as string extras that the getters read back. A sender constructs one from a
 * BroadcastTypes value and calls the setters. A receiver registers getIntentFilter(), wraps the
 * delivered Intent with the copy constructor and calls getBroadcastType() to decide which event it
 * got.
 */
package com.lorvadex.device.nfc;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Represents intents that are broadcasted for notification about NFC related information.
 */
public class NfcBroadcastIntent extends Intent {

    /**
     * Lets the framework rebuild this subclass from a Parcel; createFromParcel goes through the
     * protected Parcel constructor below.
     */
    public static final Parcelable.Creator<NfcBroadcastIntent> CREATOR = new Parcelable.Creator<NfcBroadcastIntent>() {

        public NfcBroadcastIntent createFromParcel(Parcel in) {
            return new NfcBroadcastIntent(in);
        }

        public NfcBroadcastIntent[] newArray(int size) {
            return new NfcBroadcastIntent[size];
        }
    };

    public static final String TAG = "NfcBroadcastIntent";
    public static final String ARG_READER_NAME = "NfcBroadcastIntentreader_name";
    public static final String ARG_READER_SERIAL_NUMBER = "NfcBroadcastIntentreader_serial_number";
    public static final String ARG_TAG_UID = "NfcBroadcastIntenttag_uid";

    protected static final String AUTHORITY_PREFIX = "com.lorvadex.device.nfc.actions";
    protected static final String BROADCASTS_PREFIX = AUTHORITY_PREFIX + ".broadcasts";
    public static final String BROADCAST_READER_CONNECTED = BROADCASTS_PREFIX + ".READER_CONNECTED";
    public static final String BROADCAST_READER_DISCONNECTED = BROADCASTS_PREFIX + ".READER_DISCONNECTED";
    public static final String BROADCAST_TAG_INSERTED = BROADCASTS_PREFIX + ".TAG_INSERTED";
    public static final String BROADCAST_TAG_REMOVED = BROADCASTS_PREFIX + ".TAG_REMOVED";

    public NfcBroadcastIntent(BroadcastTypes broadcastType) {
        super(broadcastType.getIntentAction());
    }

    /**
     * Copies a delivered plain Intent so its action and extras can be read through the typed
     * getters of this class.
     */
    public NfcBroadcastIntent(Intent intent) {
        super(intent);
    }

    /**
     * Starts as an empty Intent and then fills the action, extras and other fields from the parcel
     * through Intent.readFromParcel.
     */
    protected NfcBroadcastIntent(Parcel in) {
        readFromParcel(in);
    }

    public BroadcastTypes getBroadcastType() {
        return BroadcastTypes.parse(getAction());
    }

    /**
     * Matches all four broadcast actions, so one receiver registered with this filter sees reader
     * and tag events alike.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter result = new IntentFilter();

        result.addAction(BROADCAST_READER_CONNECTED);
        result.addAction(BROADCAST_READER_DISCONNECTED);
        result.addAction(BROADCAST_TAG_INSERTED);
        result.addAction(BROADCAST_TAG_REMOVED);

        return result;
    }

    public String getReaderName() {
        return getStringExtra(ARG_READER_NAME);
    }

    public String getReaderSerialNumber() {
        return getStringExtra(ARG_READER_SERIAL_NUMBER);
    }

    public String getTagUid() {
        return getStringExtra(ARG_TAG_UID);
    }

    /**
     * Each setter returns this so a sender can chain calls, e.g. new
     * NfcBroadcastIntent(BroadcastTypes.TagInserted).setTagUid(uid).setReaderName(name).
     */
    public NfcBroadcastIntent setReaderName(String readerName) {
        putExtra(ARG_READER_NAME, readerName);
        return this;
    }

    public NfcBroadcastIntent setReaderSerialNumber(String readerSerialNumber) {
        putExtra(ARG_READER_SERIAL_NUMBER, readerSerialNumber);
        return this;
    }

    public NfcBroadcastIntent setTagUid(String tagUid) {
        putExtra(ARG_TAG_UID, tagUid);
        return this;
    }

    public enum BroadcastTypes {
        ReaderConnected(BROADCAST_READER_CONNECTED),
        ReaderDisconnected(BROADCAST_READER_DISCONNECTED),
        TagInserted(BROADCAST_TAG_INSERTED),
        TagRemoved(BROADCAST_TAG_REMOVED);

        /**
         * Filled by the static block below with two keys per constant, the action string and the
         * constant name, so parse accepts either, e.g. both BROADCAST_TAG_REMOVED and "TagRemoved"
         * give TagRemoved.
         */
        private static CaseInsensitiveMap<BroadcastTypes> _valueMap = new CaseInsensitiveMap<>(4);

        static {
            // Registration happens here rather than in the constructor because an enum constructor
            // may not touch this non-constant static map, and this block runs only after all
            // constants and _valueMap exist.
            BroadcastTypes[] values = BroadcastTypes.values();
            for (BroadcastTypes type : values) {
                _valueMap.put(type._intentAction, type);
                _valueMap.put(type.name(), type);
            }
        }

        private String _intentAction;

        BroadcastTypes(String intentAction) {
            _intentAction = intentAction;
        }

        public String getIntentAction() {
            return _intentAction;
        }

        public static BroadcastTypes parse(String value) {
            return _valueMap.get(value);
        }
    }
}
