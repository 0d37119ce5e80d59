/*
 * Reports temperature unit changes; onSyncStarted does nothing unless overridden.
 */
package sync;

public interface SyncListener {
    default void onSyncStarted() {
    }

    void onTemperatureUnitChanged();
}
