/*
 * Holds the city, country and coordinates of an IP lookup answer; the fields are public, and the
 * getters only return them, with none for country_code.
 */
package com.weather.forecast.rain.snow.models;

/** The IP lookup's answer (ipfind JSON). */
public class LocationNetwork {
    public String city;
    public String country;
    public String country_code;
    public double latitude;
    public double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
