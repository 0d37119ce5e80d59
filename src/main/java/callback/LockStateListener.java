package callback;

/**
 * Told when the lock screen is turned on or off; source names where the change came from.
 */
public interface LockStateListener {
    /**
     * MenuLeftFragment ignores both arguments and rereads the stored setting.
     */
    void onLockStateChanged(boolean locked, String source);
}
