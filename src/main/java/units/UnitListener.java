package units;

public interface UnitListener {
    void onUnitsChanged();

    void onWindSpeedUnitChanged();
}
