/*
 * Tracks USB-attached ACS smart card readers, opens them once permission is granted, and reports
 * reader and card events to registered IAcsReaderListener objects. A broadcast receiver registered
 * in the constructor drives the flow. An attach broadcast for a supported device leads to a
 * permission request, a granted permission runs connectToDevice on a Task, and a detach runs
 * disconnectFromDevice. Each opened Reader gets a state listener: on card insertion in slot 0 it
 * reads the card UID through transmit on a background Task and caches it in _tagUidMap until
 * removal. The reader list and UID map are shared by receiver, reader-callback and task threads
 * under separate locks, and shutdown releases everything and nulls the fields.
 */
package com.lorvadex.smartcard.acs;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.lorvadex.smartcard.ApduCommand;
import com.lorvadex.smartcard.ApduResponse;
import com.lorvadex.smartcard.utilities.ArrayUtil;
import com.lorvadex.utilities.Bytes;
import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.delegates.Action2;
import com.lorvadex.utilities.notifications.SimpleNotifier;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AcsReaderManager {

    public static final String TAG = "AcsReaderManager";

    /**
     * Used both as the action of _usbPermissionIntent and in the receiver's filter, so the
     * permission result comes back to _usbReceiver.
     */
    protected static final String ACTION_USB_PERMISSION =
            "com.lorvadex.smartcard.acs.USB_PERMISSION";

    // PC/SC "get data" pseudo-APDU requesting the card UID
    protected static final ApduCommand TAG_UID_COMMAND =
            new ApduCommand((byte)0xFF, (byte)0xCA, (byte)0x00, (byte)0x00, null, (byte)0x00);

    /**
     * Guards _readerList in connectToDevice, disconnectFromDevice and disconnectFromDevices.
     */
    protected final Object _readerListLock = new Object();

    /**
     * Guards _tagUidMap, which is changed from reader callbacks and background tasks.
     */
    protected final Object _tagUidMapLock = new Object();

    protected Context _context;
    protected SimpleNotifier<IAcsReaderListener> _readerEventsNotifier;
    protected List<Reader> _readerList;
    /**
     * Never opened; it serves only for isSupported checks. It stays null when there is no USB
     * service, and is set to null by shutdown.
     */
    protected Reader _readerForChecks;
    protected UsbManager _usbManager;
    protected PendingIntent _usbPermissionIntent;
    /**
     * A null value means a card is present but its UID has not been read or the read gave none. A
     * missing key means no card is being tracked for that reader.
     */
    protected Map<Reader, String> _tagUidMap;

    /**
     * Set in shutdown's finally block; shutdown returns at once when it is already true.
     */
    private volatile boolean _disposed = false;
    private final BroadcastReceiver _usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // All three handled actions carry a device extra; a broadcast without one is ignored.
            if (device == null) return;
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // A granted permission is the only path that opens a reader. A denial leaves
                    // the device unopened and unreported.
                    AcsReaderManager.this.getConnectToDeviceTask(device).executeAsynchronously();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Only supported devices get a permission request. Its answer returns to this same
                // receiver under ACTION_USB_PERMISSION.
                if (AcsReaderManager.this._readerForChecks.isSupported(device)) {
                    AcsReaderManager.this._usbManager.requestPermission(
                            device, AcsReaderManager.this._usbPermissionIntent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                AcsReaderManager.this.getDisconnectFromDeviceTask(device).executeAsynchronously();
            }
        }
    };

    public AcsReaderManager(Context context, boolean refreshOnCreate) {
        // Only the application context is kept, so the Context passed in is not retained by the
        // manager or by the receiver registered below.
        _context = context.getApplicationContext();
        _readerEventsNotifier = new SimpleNotifier<>();
        _readerList = new ArrayList<>();
        _tagUidMap = new HashMap<>();
        _usbPermissionIntent = PendingIntent.getBroadcast(_context, 0,
                new Intent(ACTION_USB_PERMISSION), 0);
        _usbManager = (UsbManager)_context.getSystemService(Context.USB_SERVICE);
        // Without a USB service no receiver is registered, _readerForChecks stays null and
        // refreshOnCreate is ignored. connectToDevice and refreshReaders then return early.
        if (_usbManager != null) {
            _readerForChecks = new Reader(_usbManager);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            _context.registerReceiver(_usbReceiver, filter);
            if (refreshOnCreate) getRefreshReadersTask().executeAsynchronously();
        }
    }
    public AcsReaderManager(Context context) { this(context, false); }

    // region Instance Event Listener Management
    public void addListener(IAcsReaderListener listener) { _readerEventsNotifier.addListener(listener); }
    public void removeListener(IAcsReaderListener listener) { _readerEventsNotifier.removeListener(listener); }
    public void addListenerReference(Reference<IAcsReaderListener> listenerRef) { _readerEventsNotifier.addListenerReference(listenerRef); }
    public void removeListenerReference(Reference<IAcsReaderListener> listenerRef) { _readerEventsNotifier.removeListenerReference(listenerRef); }
    // endregion

    // region Task Factories
    protected Task<Void, Void, Void, Reader> getConnectToDeviceTask(final UsbDevice device) {
        // Each factory returns a new task that has not been started; callers start it with
        // executeAsynchronously.
        return new Task<Void, Void, Void, Reader>() {
            @Override
            protected Reader run(Void... ignored) throws Exception {
                return AcsReaderManager.this.connectToDevice(device);
            }
        };
    }

    protected Task<Void, Void, Void, Reader> getDisconnectFromDeviceTask(final UsbDevice device) {
        return new Task<Void, Void, Void, Reader>() {
            @Override
            protected Reader run(Void... ignored) throws Exception {
                return AcsReaderManager.this.disconnectFromDevice(device);
            }
        };
    }

    protected Task<Void, Void, Void, Void> getDisconnectFromDevicesTask() {
        return new Task<Void, Void, Void, Void>() {
            @Override
            protected Void run(Void... ignored) throws Exception {
                AcsReaderManager.this.disconnectFromDevices();
                return null;
            }
        };
    }

    public Task<Void, Void, Void, Void> getRefreshReadersTask() {
        return new Task<Void, Void, Void, Void>() {
            @Override
            protected Void run(Void... ignored) throws Exception {
                AcsReaderManager.this.refreshReaders();
                return null;
            }
        };
    }

    protected Task<Reader, Void, Void, String> getReadTagUidTask()
    {
        return new Task<Reader, Void, Void, String>() {
            @Override
            protected String run(Reader... readers) throws Exception {
                // Expects exactly one Reader argument, as passed by executeAsynchronously(reader)
                // in connectToDevice.
                Reader reader = readers[0];
                // Failures of the warm reset and the protocol setting are only printed. The UID
                // command is still attempted, and its own failure is handled below.
                try { reader.power(0, Reader.CARD_WARM_RESET); }
                catch (ReaderException ex) { ex.printStackTrace(); }
                try { reader.setProtocol(0, Reader.PROTOCOL_T0 | Reader.PROTOCOL_T1); }
                catch (ReaderException ex) { ex.printStackTrace(); }
                try {
                    // Chaining is enabled for both T=0 and T=1 so that 6Cxx and 61xx answers are
                    // followed up. The Le adjustments are not applied for T=1.
                    ApduResponse response = AcsReaderManager.this.transmit(
                            reader, TAG_UID_COMMAND, reader.getProtocol(0), true, true, false);
                    byte[] data = response.getData();
                    // A non-success status, a null data array or any exception falls through to
                    // return null.
                    if (ApduResponse.isSuccessful(response) && data != null)
                        return Bytes.toHex(data);
                } catch (Exception ex) {
                    Log.e(TAG, "Error reading tag UID", ex);
                }
                finally {
                    // The card is powered down on every path, including a successful return,
                    // because finally runs before the method returns.
                    try { reader.power(0, Reader.CARD_POWER_DOWN); }
                    catch (ReaderException ex) { ex.printStackTrace(); }
                }
                return null;
            }
        };
    }

    public Task<Void, Void, Void, Void> getShutdownTask()
    {
        return new Task<Void, Void, Void, Void>() {
            @Override
            protected Void run(Void... ignored) throws Exception {
                AcsReaderManager.this.shutdown();
                return null;
            }
        };
    }
    // endregion

    // region Private Task Implementations
    protected Reader connectToDevice(final UsbDevice usbDevice) {
        // Returns null without opening anything when there is no USB service, which is also the
        // case after shutdown.
        if (_usbManager == null) return null;
        final Reader reader = new Reader(_usbManager);
        reader.open(usbDevice);

        reader.setOnStateChangeListener(new Reader.OnStateChangeListener() {
            @Override
            public void onStateChange(int slotNum, int prevState, int currState)
            {
                // Only slot 0 is tracked, the same slot the UID read and transmit use.
                if (slotNum != 0) return;

                if (currState == Reader.CARD_PRESENT)
                {
                    synchronized (AcsReaderManager.this._tagUidMapLock) {
                        Map<Reader, String> tagUidMap = AcsReaderManager.this._tagUidMap;
                        // A placeholder marks the card as present until its UID is read.
                        if (tagUidMap != null) tagUidMap.put(reader, null);
                    }
                    // A new read task is started for each insertion. Its completion handler
                    // reports tagInserted, with a null tagUid when the read produced no UID.
                    getReadTagUidTask().addListener(new BasicTaskListener<Void, Void, String>() {
                        @Override
                        public void onTaskCompleted(Task<?, Void, Void, String> task, TaskCompletedEventArgs<String> eventArgs) {
                            super.onTaskCompleted(task, eventArgs);
                            final String tagUid = eventArgs.getResult();
                            synchronized (AcsReaderManager.this._tagUidMapLock) {
                                Map<Reader, String> tagUidMap = AcsReaderManager.this._tagUidMap;
                                // A card removed during the read is not reported as inserted.
                                if (tagUidMap == null || !tagUidMap.containsKey(reader)) return;
                                tagUidMap.put(reader, tagUid);
                            }
                            // Listeners are called after the synchronized block, so their code
                            // never runs while _tagUidMapLock is held.
                            AcsReaderManager.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                                @Override
                                public void invoke(IAcsReaderListener value) {
                                    value.tagInserted(reader, tagUid);
                                }
                            });
                        }
                    }).executeAsynchronously(reader);
                }
                else if (currState == Reader.CARD_ABSENT)
                {
                    // The entry is removed before listeners are told, so a stale UID is never
                    // reported for the next card and a read still running is not reported later.
                    final String tagUid;
                    synchronized (AcsReaderManager.this._tagUidMapLock) {
                        Map<Reader, String> tagUidMap = AcsReaderManager.this._tagUidMap;
                        // tagUid is null when the read has not finished, gave no UID, or no
                        // insertion was recorded for this reader.
                        tagUid = tagUidMap != null ? tagUidMap.remove(reader) : null;
                    }
                    AcsReaderManager.this._readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
                        @Override
                        public void invoke(IAcsReaderListener value) {
                            value.tagRemoved(reader, tagUid);
                        }
                    });
                }
            }
        });

        // The reader is added to the list before readerConnected is raised, so a listener reacting
        // to that event already sees the reader as tracked by disconnectFromDevice.
        synchronized (_readerListLock) { _readerList.add(reader); }

        _readerEventsNotifier.notifyListeners(new Action1<IAcsReaderListener>() {
            @Override
            public void invoke(IAcsReaderListener listener) {
                listener.readerConnected(reader);
            }
        });
        return reader;
    }

    protected Reader disconnectFromDevice(UsbDevice usbDevice) {
        List<Reader> readerList = this._readerList;
        // A null list means shutdown has already run.
        if (usbDevice == null || readerList == null) return null;
        Reader reader = null;
        synchronized (_readerListLock) {
            // The loop does not stop at a match. If several entries share the device, the last one
            // is chosen.
            for (Reader rdr : readerList) {
                if (rdr != null && usbDevice.equals(rdr.getDevice()))
                    reader = rdr;
            }
        }
        if (reader == null) return null;

        // Listeners are told before close so they still get an open reader. If notifyListeners
        // throws, the error is logged and closing still proceeds.
        try { _readerEventsNotifier.notifyListeners(
                new Action2<IAcsReaderListener, Reader>() {
                    @Override
                    public void invoke(IAcsReaderListener listener, Reader reader) {
                        listener.readerDisconnected(reader);
                    }
                }, reader);
        } catch (Exception ex) {
            Log.e(TAG, "Error notifying listeners of reader disconnect", ex);
        }

        try { reader.close(); }
        catch (Exception ex) { Log.e(TAG, "Error closing ACS reader", ex); }
        finally {
            try {
                // Placed in finally so the reader leaves the list and the UID map even when close
                // throws.
                synchronized (_readerListLock) { readerList.remove(reader); }
            } catch (Exception ex) {
                Log.e(TAG, "Error removing reader", ex);
            }

            try {
                synchronized (_tagUidMapLock) {
                    if (_tagUidMap != null)
                        _tagUidMap.remove(reader);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return reader;
    }

    /**
     * Closes readers without raising readerDisconnected and without touching _tagUidMap;
     * refreshReaders and shutdown both rely on it.
     */
    protected void disconnectFromDevices() {
        List<Reader> readerList = this._readerList;
        if (readerList == null) return;
        synchronized (_readerListLock) {
            for (Reader reader : readerList) {
                if (reader != null) {
                    try { reader.close(); }
                    catch (Exception ex) { Log.e(TAG, "Error closing ACS reader", ex); }
                }
            }
            // The list is cleared inside the same lock as the closes, so no other thread sees a
            // partly closed list.
            readerList.clear();
        }
    }

    protected void refreshReaders() {
        if (_readerList == null) return;
        // Every open reader is closed first. Permission is then requested again for each supported
        // device, and each grant reopens that device through the receiver and raises
        // readerConnected again.
        disconnectFromDevices();
        if (_usbManager == null) return;
        if (_readerForChecks == null) return;

        Map<String, UsbDevice> deviceList = _usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (_readerForChecks.isSupported(device)) {
                _usbManager.requestPermission(device, _usbPermissionIntent);
            }
        }
    }

    protected void shutdown()
    {
        if (_disposed) return;
        try {
            // Each cleanup step has its own try, so a failure in one does not skip the others.
            try { if (_context != null) _context.unregisterReceiver(_usbReceiver); }
            catch (Exception ex) { Log.e(TAG, "Error unregistering USB receiver", ex); }
            try { disconnectFromDevices(); }
            catch (Exception ex) { Log.e(TAG, "Error disconnecting from devices", ex); }
            try {
                synchronized (_tagUidMapLock) {
                    if (_tagUidMap != null)
                        _tagUidMap.clear();
                }
            } catch (Exception ignored) {
                // the map is dropped below anyway
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error shutting down", ex);
        } finally {
            // After these fields are nulled, connectToDevice, disconnectFromDevice,
            // disconnectFromDevices and refreshReaders all return early.
            _disposed = true;
            _context = null;
            _tagUidMap = null;
            _readerForChecks = null;
            _readerList = null;
            _usbManager = null;
            _usbPermissionIntent = null;
            if (_readerEventsNotifier != null)
            {
                // Drops every listener of this manager, including any relay such as the
                // fragment's.
                _readerEventsNotifier.clearListeners();
                _readerEventsNotifier = null;
            }
        }
    }
    // endregion

    /**
     * Transmits command data to the smart card reader using the supplied active protocol.
     *
     * The command data are adjusted here (Le field handling and chaining) before being
     * submitted to the reader.
     * @param reader reader to transmit through
     * @param command command to send to the card
     * @param activeProtocol the active protocol
     * @param chainingEnabledForT0 true to enable automatic command chaining for
     *                             transmissions with the T0 protocol
     * @param chainingEnabledForT1 true to enable chaining for transmissions using
     *                             the T1 protocol
     * @param useExtendedLengthForT1 true to apply the Le field adjustments when using the T1 protocol
     * @return the response data from the card
     * @throws ReaderException if there is an error communicating with the reader
     */
    protected ApduResponse transmit(
            Reader reader,
            ApduCommand command,
            int activeProtocol,
            boolean chainingEnabledForT0,
            boolean chainingEnabledForT1,
            boolean useExtendedLengthForT1)
            throws ReaderException {
        // cmd is rewritten in place during chaining, and cmdLen is how many of its leading bytes
        // are sent on each transmission.
        byte[] cmd = command.getBytes();
        int cmdLen = cmd.length;

        boolean isProtT0 = (activeProtocol & Reader.PROTOCOL_T0) != 0;
        boolean isProtT1 = (activeProtocol & Reader.PROTOCOL_T1) != 0;

        // expected response length: Le + 2 status bytes, Le = 0 meaning the maximum
        Byte responseLength = command.getResponseLength();
        // resLen first sizes the receive buffer, then holds the byte count each reader.transmit
        // returns. With Le 0x10 the buffer is 16 + 2 = 18 bytes, with Le 0 it is 65537, and with
        // no Le it is 2 for the status bytes alone.
        int resLen = 2;
        if (responseLength != null) {
            if (responseLength == 0) resLen = 65536 + 1;
            else resLen = (responseLength & 0xFF) + ApduResponse.SW_LENGTH;
        }

        // if T=0 and Le field is in extended length form
        if (isProtT0 && (cmdLen >= 7) && (cmd[4] == 0)) {
            // error
            throw new ReaderException(
                    "Transmit error; extended length form not supported for T=0");
        }

        // if T=0 or (T=1 and extended length forms are enabled)
        if ((isProtT0 || (isProtT1 && useExtendedLengthForT1)) &&
                (cmdLen >= 7)) {

            // Case 1 is a short Lc of 3: 4 header + 1 Lc + 3 data + 1 Le = 9 = lc + 6 bytes, so
            // cmdLen drops to 8. Case 2 is an extended Lc of 0x0100: 4 + 3 + 256 + 2 = 265 = Lc +
            // 9, so cmdLen drops to 263. Any other length is sent unchanged.
            int lc = cmd[4] & 0xFF;

            if (lc != 0) {
                // header (4 bytes)
                // lc field (1 byte)
                // Data (lc bytes)
                // le field (1 byte)
                // -> strip the Le field
                if (cmdLen == lc + 6)
                    cmdLen--;
            }
            else if (cmdLen == (((cmd[5] & 0xFF) << 8) | (cmd[6] & 0xFF)) + 9) {
                // header (4 bytes)
                // lc field (3 bytes)
                // Data (lc bytes)
                // le field (2 bytes)
                // -> strip the Le field
                cmdLen -= 2;
            }
        }

        // && binds tighter than ||, so chaining is on when T=0 is active with
        // chainingEnabledForT0, or T=1 is active with chainingEnabledForT1.
        boolean chainingEnabled = isProtT0 && chainingEnabledForT0 ||
                isProtT1 && chainingEnabledForT1;

        // retry count for wrong Le and chaining
        int retryCnt = 0;

        // data received so far while chaining
        byte[] intermediateRes = new byte[0];
        byte[] res;
        int bufLen = resLen;

        while (true) {

            retryCnt++;

            // retryCnt is raised before the check, so at most 31 transmissions happen before the
            // exception.
            if (retryCnt >= 32) {
                throw new ReaderException(
                        "Transmit error; Could not obtain response");
            }

            // allocate new response buffer
            res = new byte[bufLen];

            // transmit the command
            resLen = reader.transmit(
                    0,
                    cmd,
                    cmdLen,
                    res,
                    bufLen);

            // Chaining replies are only examined when at least the two status bytes came back.
            if (chainingEnabled &&
                    resLen >= ApduResponse.SW_LENGTH) {

                // T0 response: 6Cxx?
                if ((resLen == ApduResponse.SW_LENGTH) &&
                        (res[0] == 0x6C)) {
                    // store the reported length in the command
                    // and request the data again
                    cmd[cmdLen - 1] = res[1];
                    // For a reply of 6C 08, the last sent byte becomes 08 and the next buffer is 8
                    // + 2 = 10 bytes. For 6C 00 the buffer is 256 + 2 = 258.
                    bufLen = (res[1] == 0 ? 256 : (res[1] & 0xFF)) + ApduResponse.SW_LENGTH;
                    continue;
                }

                // T0/T1 response = 61xx?
                else if (res[resLen - ApduResponse.SW_LENGTH] == 0x61) {

                    // append received data to intermediateRes
                    // to avoid loss of data already
                    // received

                    if (resLen > 2)
                        intermediateRes = ArrayUtil.concatenateByteArrays(
                                intermediateRes, res, resLen - ApduResponse.SW_LENGTH);

                    // patch the command (change 2nd byte to
                    // C0 and patch the Le with the new response
                    // length

                    cmd[1] = (byte) 0xC0;
                    // The command becomes a 5-byte GET RESPONSE that keeps the original class
                    // byte. For a reply ending 61 20, it asks for 0x20 = 32 bytes with a 34-byte
                    // buffer. For 61 00 it uses a 258-byte buffer.
                    cmd[2] = 0x00;
                    cmd[3] = 0x00;
                    cmd[4] = res[resLen - 1];
                    bufLen = (res[resLen - 1] == 0 ? 256 : (res[resLen - 1] & 0xFF)) + ApduResponse.SW_LENGTH;
                    cmdLen = 5;
                    continue;
                }
            }

            // The loop ends on any other status, on a reply shorter than the status words, or when
            // chaining is off.
            break;
        }

        // append the last data from res to intermediateRes
        // and trim to the received length
        intermediateRes = ArrayUtil.concatenateByteArrays(
                intermediateRes, res, resLen);

        // All of intermediateRes is kept: earlier chained data, the final data and the status words.
        res = intermediateRes;

        // return the response to the caller
        return new ApduResponse(res);
    }
}
