/*
 * Wraps the results of a reverse-geocoding answer; the list starts empty, so getResults is never
 * null unless the field is replaced.
 */
package com.weather.forecast.rain.snow.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** A reverse-geocoding answer (Google geocoding JSON). */
public class CurrentLocation implements Serializable {
    private ArrayList<AddressLocation> results = new ArrayList<>();

    public ArrayList<AddressLocation> getResults() {
        return results;
    }
}
