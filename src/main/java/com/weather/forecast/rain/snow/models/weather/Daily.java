/*
 * Wraps the forecast's day points; data stays an empty list when the JSON has no data field.
 */
package com.weather.forecast.rain.snow.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The forecast's "daily" block. */
public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
