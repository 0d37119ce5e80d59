/*
 * Two argument-free callbacks, for time format and wind speed unit changes.
 */
package units;

public interface UnitListener {
    void onTimeFormatChanged();

    void onWindSpeedUnitChanged();
}
