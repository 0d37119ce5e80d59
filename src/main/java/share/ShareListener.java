/*
 * A single callback invoked when the precipitation unit changes.
 */
package share;

public interface ShareListener {
    void onPrecipitationUnitChanged();
}
