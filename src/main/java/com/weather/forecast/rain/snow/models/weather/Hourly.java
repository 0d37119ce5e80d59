/*
 * Wraps the forecast's hour points; data stays an empty list when the JSON has no data field.
 */
package com.weather.forecast.rain.snow.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The forecast's "hourly" block. */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
