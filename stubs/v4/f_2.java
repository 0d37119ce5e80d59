/*
 * Stand-in for Play services' GoogleApiClient under the names LocationService calls (d = connect,
 * e = disconnect, i = isConnected; a_2 = Builder, b_2 = ConnectionCallbacks, c_2 =
 * OnConnectionFailedListener). Play services can't run here: connecting needs only the platform
 * LocationManager that the location stand-in (n5.d_2) reads. As with the real client, the result
 * arrives later on the main thread: onConnected, or a failure with SERVICE_MISSING. Disconnecting
 * drops the location requests made through the client.
 */
package v4;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class f_2 {

    /** ConnectionCallbacks: J0 = onConnected, l0 = onConnectionSuspended. */
    public interface b_2 {
        void J0(Bundle connectionHint);

        void l0(int cause);
    }

    /** OnConnectionFailedListener: F0 = onConnectionFailed. */
    public interface c_2 {
        void F0(ConnectionResult result);
    }

    /** Builder: b = addConnectionCallbacks, c = addOnConnectionFailedListener, a = addApi, d = build. */
    public static class a_2 {
        private final f_2 client;

        public a_2(Context context) {
            client = new f_2(context);
        }

        public a_2 b(b_2 callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public a_2 c(c_2 listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public a_2 a(Object api) {
            client.apis.add(api);
            return this;
        }

        public f_2 d() {
            if (client.apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return client;
        }
    }

    private final Context context;
    private final List<b_2> callbacks = new ArrayList<>();
    private final List<c_2> failedListeners = new ArrayList<>();
    private final List<Object> apis = new ArrayList<>();
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private f_2(Context context) {
        this.context = context;
    }

    public void d() {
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
                for (c_2 listener : new ArrayList<>(failedListeners)) {
                    listener.F0(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            connected = true;
            for (b_2 callback : new ArrayList<>(callbacks)) {
                callback.J0(null);
            }
        });
    }

    public void e() {
        connecting = false;
        connected = false;
        for (Runnable action : onDisconnect) {
            action.run();
        }
        onDisconnect.clear();
    }

    public boolean i() {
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
