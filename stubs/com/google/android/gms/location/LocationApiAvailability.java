/*
 * Stand-in for Play services' GoogleApiAvailability (getInstance, isGooglePlayServicesAvailable) for
 * the location stand-ins. The served com.google.android.gms.common.GoogleApiAvailability is on the
 * classpath, but Play services can't run here and its check would always answer "missing"; the
 * location stand-in (LocationApiClient, LocationServices) needs only the platform LocationManager, so
 * this answers SUCCESS when that service exists and SERVICE_MISSING when it doesn't.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class LocationApiAvailability {
    private static final LocationApiAvailability INSTANCE = new LocationApiAvailability();

    public static LocationApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
