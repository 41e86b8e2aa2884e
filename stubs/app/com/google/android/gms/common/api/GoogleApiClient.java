// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds here, and
// onConnected reaches the callbacks on the main looper, as the service's answer would.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Never called here; the library calls it when its connection to Google Play services is
         * lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
            _context = context;
        }

        /**
         * The Api is ignored, and build accepts a builder that was given none, while the library's
         * builder keeps each API and refuses to build without one.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            _callbacks.add(callbacks);
            return this;
        }

        /**
         * Connecting never fails here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(_context, _callbacks);
        }

        private final Context _context;
        private final List<ConnectionCallbacks> _callbacks = new ArrayList<>();
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        _context = context;
        _callbacks = callbacks;
    }

    public Context getContext() {
        return _context;
    }

    public boolean isConnected() {
        return _isConnected;
    }

    public boolean isConnecting() {
        return _isConnecting;
    }

    /**
     * There is no sign-in here, so the mode is not used.
     */
    public synchronized void connect(int signInMode) {
        if (_isConnected || _isConnecting)
            return;
        _isConnecting = true;
        _handler.post(_connected);
    }

    public synchronized void disconnect() {
        _handler.removeCallbacks(_connected);
        _isConnecting = false;
        _isConnected = false;
    }

    private final Runnable _connected = new Runnable() {
        @Override
        public void run() {
            synchronized (GoogleApiClient.this) {
                _isConnecting = false;
                _isConnected = true;
            }
            for (ConnectionCallbacks callbacks : _callbacks)
                callbacks.onConnected(null);
        }
    };

    private final Context _context;
    private final List<ConnectionCallbacks> _callbacks;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private volatile boolean _isConnected;
    private volatile boolean _isConnecting;
}
