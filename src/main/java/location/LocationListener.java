/*
 * A single callback, onLocationChanged, taking no arguments and returning nothing.
 */
package location;

public interface LocationListener {
    void onLocationChanged();
}
