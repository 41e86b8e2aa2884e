// Stand-in for Google Play services' Status: the outcome of a request made through a client.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    public Status(int statusCode, String statusMessage) {
        _statusCode = statusCode;
        _statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 succeeds here; Play services also counts negative codes as success.
        return _statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    private final int _statusCode;
    private final String _statusMessage;
}
