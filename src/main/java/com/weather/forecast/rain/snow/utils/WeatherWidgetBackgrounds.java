/*
 * Maps a weather icon name to the widget background drawable, using the default background for
 * null or unknown names.
 */
package com.weather.forecast.rain.snow.utils;

import com.weather.forecast.rain.snow.R;

public abstract class WeatherWidgetBackgrounds
{
    public static int getWidgetBackground(String iconType) {
        if (iconType == null)
            return R.drawable.wt_default_bg_widget;

        // Matching is exact and case-sensitive. For example, "Rain" or "partly-cloudy" falls
        // through to the default background.
        switch(iconType) {
            case "clear-day":
                return R.drawable.wt_clear_day_widget_bg;
            case "clear-night":
                return R.drawable.wt_clear_night_widget_bg;
            case "rain":
                return R.drawable.wt_rain_widget_bg;
            case "snow":
                return R.drawable.wt_snow_widget_bg;
            case "sleet":
                return R.drawable.wt_sleet_widget_bg;
            case "wind":
                return R.drawable.wt_wind_widget_bg;
            case "fog":
                return R.drawable.wt_fog_widget_bg;
            case "cloudy":
                return R.drawable.wt_cloudy_widget_bg;
            case "partly-cloudy-day":
                return R.drawable.wt_partly_cloudy_day_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.wt_partly_cloudy_night_widget_bg;
            case "night":
                return R.drawable.wt_night_widget_bg;
        }
        return R.drawable.wt_default_bg_widget;
    }
}
