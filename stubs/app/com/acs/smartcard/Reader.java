// Stand-in for the ACS smart-card library's Reader, a USB card reader (a device not here): it opens
// and closes the reader's UsbDevice, but never sees a card, so card operations fail.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class Reader {

    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;

    public static final int CARD_POWER_DOWN = 0;
    public static final int CARD_WARM_RESET = 2;

    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    /**
     * The USB vendor id of Advanced Card Systems, the readers' maker.
     */
    private static final int VENDOR_ID = 0x072F;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    public Reader(UsbManager usbManager) {
        _usbManager = usbManager;
    }

    public boolean isSupported(UsbDevice device) {
        return (device != null) && (device.getVendorId() == VENDOR_ID);
    }

    public void open(UsbDevice device) {
        UsbDeviceConnection connection = _usbManager.openDevice(device);
        if (connection == null)
            throw new IllegalArgumentException("Cannot open device " + device.getDeviceName());
        _connection = connection;
        _device = device;
    }

    public void close() {
        if (_connection != null)
            _connection.close();
        _connection = null;
        _device = null;
    }

    public UsbDevice getDevice() {
        return _device;
    }

    public String getReaderName() {
        return (_device == null) ? null : _device.getProductName();
    }

    /**
     * No card is ever seen, so no slot's state changes and the listener is never called.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
    }

    public void power(int slotNum, int action) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    public void setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    /**
     * Without a card no protocol is active.
     */
    public int getProtocol(int slotNum) {
        return 0;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength) throws ReaderException {
        throw new ReaderException("No card in slot " + slotNum);
    }

    private final UsbManager _usbManager;
    private UsbDeviceConnection _connection;
    private UsbDevice _device;
}
