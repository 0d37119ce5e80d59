/*
 * A place with a display name and a geometry whose field names match the geocode results' keys;
 * ListLocationScreen parses those results into an Address array. The two flags tell the current
 * location and ad rows apart from saved places.
 */
package com.weather.forecast.rain.snow.models.Location;

import java.io.Serializable;

/** A place the app shows weather for: a saved location, the current location, or an ad slot. */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Public and set by callers; no constructor shown sets it.
     */
    public boolean isCurrentAddress;
    /**
     * Set only by the two-argument constructor and never changed afterwards.
     */
    private boolean adView;

    public Address() {
    }

    public Address(String formatted_address, boolean adView) {
        this.formatted_address = formatted_address;
        this.adView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
