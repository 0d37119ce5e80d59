package com.weather.forecast.rain.snow.models;

/** One day's bar in the daily temperature chart. */
public class BarChartItem {
    public int progress;
    public int min;
    public int max;
    /**
     * Not set by the constructor; it stays 0 until assigned.
     */
    public int progressMax;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
