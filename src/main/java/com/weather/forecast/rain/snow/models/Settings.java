package com.weather.forecast.rain.snow.models;

/** The settings screen's switches, saved as object KEY_SETTINGS. */
public class Settings {
    /**
     * Every field defaults to false, so a new Settings means every switch is off.
     */
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
