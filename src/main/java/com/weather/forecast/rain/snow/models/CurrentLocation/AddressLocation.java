/*
 * One geocoding result: its formatted address, read only through the getter, and its address
 * components, which start as an empty list.
 */
package com.weather.forecast.rain.snow.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** One result of a geocoding answer. */
public class AddressLocation implements Serializable {
    private String formatted_address;
    public ArrayList<Components> address_components = new ArrayList<>();

    public String getFormatted_address() {
        return formatted_address;
    }
}
