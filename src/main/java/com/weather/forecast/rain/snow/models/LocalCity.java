package com.weather.forecast.rain.snow.models;

/** A city from the bundled city data, stored as JSON by ApplicationModules. */
public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    /**
     * The same fields as FamousCity, but a separate type.
     */
    public double latitude;
    public double longitude;
}
