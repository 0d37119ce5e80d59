package events;

import ads.AdConfig;
import location.LocationListener;
import refresh.RefreshListener;
import share.ShareListener;
import sync.SyncListener;
import theme.ThemeListener;
import units.UnitListener;

/**
 * What the first-run screen's Done tells the open screens, passed on through AdConfig's event
 * streams, which the pages listen to.
 */
public class AppEvents {

    /** Temperature unit, time format and date format. */
    public static final Event settingsChanged = new Event(() -> {
        AdConfig.syncEvents.fire(SyncListener::onSyncDone);
        AdConfig.unitEvents.fire(UnitListener::onUnitsChanged);
        AdConfig.locationEvents.fire(LocationListener::onLocationChanged);
    });

    /** Wind speed, pressure and precipitation units. */
    public static final Event unitsChanged = new Event(() -> {
        AdConfig.unitEvents.fire(UnitListener::onWindSpeedUnitChanged);
        AdConfig.themeEvents.fire(ThemeListener::onThemeChanged);
        AdConfig.shareEvents.fire(ShareListener::onShareDone);
    });

    public static final WeatherData weatherData = new WeatherData();

    public static class Event {
        private final Runnable action;

        Event(Runnable action) {
            this.action = action;
        }

        public void emit() {
            action.run();
        }
    }

    public static class WeatherData {
        public void reload() {
            AdConfig.refreshEvents.fire(RefreshListener::onRefresh);
        }
    }
}
