package com.weather.forecast.rain.snow.models.weather;

/** One hour of the forecast: the same data point as {@link Currently}. */
public class DataHour extends Currently {
}
