package com.weather.forecast.rain.snow.models.search;

/** One searched address, as cached by ApplicationModules. */
public class SearchAddressEntity {
    public String address_name;
    /**
     * Both default to 0.0 when unset, which is a valid coordinate.
     */
    public double latitude;
    public double longitude;
}
