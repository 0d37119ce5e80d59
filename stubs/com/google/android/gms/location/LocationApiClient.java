/*
 * Stand-in for Play services' GoogleApiClient (connect, disconnect, isConnected; its Builder with
 * addConnectionCallbacks, addOnConnectionFailedListener, addApi and build) for the location stand-in.
 * The served com.google.android.gms.common.api.GoogleApiClient is on the classpath, but it connects by
 * binding to Play services, which can't run here; this client takes the served ConnectionCallbacks and
 * OnConnectionFailedListener, and connecting needs only the platform LocationManager that the location
 * stand-in (LocationServices) reads. As with the real client, the result arrives later on the main
 * thread: onConnected, or a failure with SERVICE_MISSING. Disconnecting drops the location requests
 * made through the client.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;

import java.util.ArrayList;
import java.util.List;

public class LocationApiClient {

    public static class Builder {
        private final LocationApiClient client;

        public Builder(Context context) {
            client = new LocationApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Object api) {
            client.apis.add(api);
            return this;
        }

        public LocationApiClient build() {
            if (client.apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private final List<Object> apis = new ArrayList<>();
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private LocationApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
                for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (Runnable action : onDisconnect) {
            action.run();
        }
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasConnectedApi(Object api) {
        return connected && apis.contains(api);
    }

    /** Runs the action when the client disconnects (the location stand-in stops its updates so). */
    public void addDisconnectAction(Runnable action) {
        onDisconnect.add(action);
    }
}
