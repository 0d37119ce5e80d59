package com.weather.forecast.rain.snow.models;

/** A reverse-geocoded place, cached by PlaceUtils under "lat,lon". */
public class GeoPlace {
    /**
     * Kept as text, unlike the double coordinates of the city models.
     */
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
