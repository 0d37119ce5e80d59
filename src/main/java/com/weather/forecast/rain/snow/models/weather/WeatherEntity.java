package com.weather.forecast.rain.snow.models.weather;

import java.io.Serializable;

/** A forecast as the back end sends it (Dark Sky shape), plus the app's own stamps. */
public class WeatherEntity implements Serializable {
    private double latitude;
    private double longitude;
    /**
     * A time zone id, passed to Utils.formatDate. An unknown id gives GMT there.
     */
    private String timezone;
    /** Hours from UTC, possibly fractional; read as text and parsed by the callers. */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Stamped by the app through setUpdatedTime, and zero until set.
     */
    private long updatedTime;
    /**
     * Also set by the app, not read from the forecast.
     */
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
