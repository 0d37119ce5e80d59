package view;

import com.weather.forecast.rain.snow.models.AppSettings;

/**
 * A screen that shows a place with the user's units (radar.ForecastSettingsPresenter pushes them).
 */
public interface ForecastView {
    void showPlaceName(String placeName);

    /**
     * Receives the whole AppSettings, not only the value that changed.
     */
    void onSettingsChanged(AppSettings settings);
}
