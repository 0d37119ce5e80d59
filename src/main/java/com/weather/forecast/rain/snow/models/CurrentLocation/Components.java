package com.weather.forecast.rain.snow.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** One address component of a geocoding result. */
public class Components implements Serializable {
    public String long_name;
    public String short_name;
    /**
     * Starts empty, so an instance made without types holds no null list.
     */
    public ArrayList<String> types = new ArrayList<>();
}
