// Stand-in for Google Play services' ResultCallback: hears the result of a request.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
