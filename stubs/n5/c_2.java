/*
 * Stand-in for Play services' location LocationListener under the name LocationService implements
 * (a = onLocationChanged).
 */
package n5;

import android.location.Location;

public interface c_2 {
    void a(Location location);
}
