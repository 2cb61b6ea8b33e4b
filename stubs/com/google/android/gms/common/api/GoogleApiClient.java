// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base,
// whose client needs the Play services app): the stand-in APIs it adds (Fit, Wear, sign-in) are
// local, so connecting always succeeds at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    GoogleApiClient(Builder builder) {
        this.callbacks = builder.callbacks;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    /** Connects, and tells the connection callbacks on the main thread. */
    public void connect(int signInMode) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    public void disconnect() {
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** A local connection never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
