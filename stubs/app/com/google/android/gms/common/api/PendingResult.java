// Stand-in for Google Play services' PendingResult: the requests here finish before they return,
// so the result is handed to the callback as soon as it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    public PendingResult(R result) {
        _result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(_result);
    }

    private final R _result;
}
