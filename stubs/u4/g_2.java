/*
 * Stand-in for GoogleApiAvailability under the name LocationService calls (q() = getInstance,
 * i = isGooglePlayServicesAvailable). Play services can't run here, and the served check would always
 * answer "missing"; the location stand-in (v4.f_2, n5.d_2) needs only the platform LocationManager, so
 * this answers SUCCESS when that service exists and SERVICE_MISSING when it doesn't.
 */
package u4;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();

    public static g_2 q() {
        return INSTANCE;
    }

    public int i(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
