/*
 * Stand-in for Play services' LocationServices (play-services-location, which no registry serves): API,
 * and FusedLocationApi with requestLocationUpdates. Play services can't run here, so the fixes
 * come from the platform LocationManager: the newest last known fix of the providers the request's
 * priority allows (GPS and network for high accuracy, else network) first, then their updates, no
 * more often than the fastest interval, until the request's number of updates is reached or the
 * client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationServices {

    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        public void requestLocationUpdates(LocationApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.hasConnectedApi(API)) {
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
                // Registers at the fastest interval, never the wanted one; the fused provider aims
                // at the wanted interval and delivers faster only when fixes come anyway.
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder, Looper.getMainLooper());
            }
            client.addDisconnectAction(forwarder::stop);
        }
    }

    private static class Forwarder implements android.location.LocationListener {
        private final LocationManager manager;
        private final LocationListener listener;
        private int remaining;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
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
            listener.onLocationChanged(location);
        }

        void stop() {
            remaining = 0;
            manager.removeUpdates(this);
        }
    }
}
