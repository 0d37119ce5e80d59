/*
 * A latitude and longitude set only by the constructor and read through getters;
 * ListLocationScreen copies both into each saved search result.
 */
package com.weather.forecast.rain.snow.models.Location;

import java.io.Serializable;

/** A point, as in the geocoding JSON's geometry.location. */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
