/*
 * Builds the unit settings for a forecast screen and pushes them, with the place name, to the
 * attached ForecastView. refresh calls applySettings before pushPlace, so the view gets the units
 * first and then the name. applySettings reads the temperature unit through Utils and the wind
 * speed unit from shared preferences, then wraps both in an AppSettings object kept in a field.
 */
package com.weather.forecast.rain.snow.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.models.AppSettings;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.utils.Utils;

import presenter.BasePresenter;

import view.ForecastView;

public class ForecastSettingsPresenter extends BasePresenter {
    private AppSettings settings;
    private Context context;
    private String placeName;

    private double latitude = 0.0;
    private double longitude = 0.0;

    private int pendingCount = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    ForecastSettingsPresenter(Context context, String placeName, Double latitude, Double longitude) {
        this.context = context;
        this.placeName = placeName;
        // The constructor takes boxed Double values and unboxes them here, so callers must not
        // pass null or a NullPointerException is thrown.
        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Any exception from the view cast or call is logged, not thrown, including the case where no
     * view is attached.
     */
    private void pushPlace() {

        try {
            if (placeName != null) {
                ((ForecastView) getView()).showPlaceName(placeName);

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();

    }

    public void applySettings() {
        if (Utils.isFahrenheit(context)) temperatureUnit = "F";
        else temperatureUnit = "C";

        // If the user never saved a wind unit, the string form of WindSpeed.Kmh is used.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        // The settings are still rebuilt and stored when no view is attached; only the callback is
        // skipped.
        if (getView() != null)
            ((ForecastView) getView()).onSettingsChanged(settings);
    }

    void refresh() {
        applySettings();
        pushPlace();
    }
}
