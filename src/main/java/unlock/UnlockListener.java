package unlock;

/**
 * Told by the lock screen pages when the user unlocks, or touches the hour list or the unlock bar.
 */
public interface UnlockListener {
    /**
     * All three are abstract; an implementer must supply each.
     */
    void onUnlock();

    void onHourListTouch();

    void onUnlockBarTouch();
}
