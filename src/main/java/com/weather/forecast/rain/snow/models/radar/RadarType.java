package com.weather.forecast.rain.snow.models.radar;

/** A radar map layer: its title, the metric it asks for, and its icons. */
public class RadarType {
    public String title;
    public String metric;
    /**
     * Drawable resource ids. activeIcon is shown for the chosen layer.
     */
    public int icon;
    public int activeIcon;

    /**
     * metric is compared with the stored radar type ignoring case.
     */
    public RadarType(String title, String metric, int icon, int activeIcon) {
        this.title = title;
        this.metric = metric;
        this.icon = icon;
        this.activeIcon = activeIcon;
    }
}
