package com.weather.forecast.rain.snow.models;

/** The units a forecast view shows. */
public class AppSettings {
    /**
     * Final: a units change needs a new instance.
     */
    public final String tempUnit;
    public final String windUnit;

    public AppSettings(String tempUnit, String windUnit) {
        this.tempUnit = tempUnit;
        this.windUnit = windUnit;
    }
}
