/*
 * Stand-in for Play services' LocationServices under the names LocationService calls (a = API,
 * b = FusedLocationApi, whose a = requestLocationUpdates). Play services can't run here, so the fixes
 * come from the platform LocationManager: the newest last known fix of the providers the request's
 * priority allows (GPS and network for high accuracy, else network) first, then their updates, no
 * more often than the fastest interval, until the request's number of updates is reached or the
 * client disconnects.
 */
package n5;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

import v4.f_2;

public class d_2 {

    public static final Object a = "LocationServices.API";

    public static final FusedLocationApi b = new FusedLocationApi();

    public static class FusedLocationApi {

        public void a(f_2 client, LocationRequest request, c_2 listener) {
            if (!client.hasConnectedApi(d_2.a)) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = new ArrayList<>();
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.retainAll(manager.getProviders(true));

            Forwarder forwarder = new Forwarder(manager, listener, request.getNumUpdates());
            Location last = null;
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                Location fix = last;
                new Handler(Looper.getMainLooper()).post(() -> forwarder.onLocationChanged(fix));
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder, Looper.getMainLooper());
            }
            client.addDisconnectAction(forwarder::stop);
        }
    }

    private static class Forwarder implements LocationListener {
        private final LocationManager manager;
        private final c_2 listener;
        private int remaining;

        Forwarder(LocationManager manager, c_2 listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.remaining = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (remaining <= 0) {
                return;
            }
            remaining--;
            if (remaining == 0) {
                stop();
            }
            listener.a(location);
        }

        void stop() {
            remaining = 0;
            manager.removeUpdates(this);
        }
    }
}
