// Stand-in for Google Play services' ConnectionResult: why a client failed to connect.
package com.google.android.gms.common;

public final class ConnectionResult {

    public ConnectionResult(int errorCode, String errorMessage) {
        _errorCode = errorCode;
        _errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    private final int _errorCode;
    private final String _errorMessage;
}
