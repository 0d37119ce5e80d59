package com.weather.forecast.rain.snow.models.Location;

import java.io.Serializable;

/** The geometry of an address, as in the geocoding JSON. */
public class Geometry implements Serializable {
    /**
     * There is no setter, so the location is fixed once the geometry is built.
     */
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
