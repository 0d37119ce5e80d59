package com.weather.forecast.rain.snow.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page indicator of pagers that do not loop (lock screen, widget guide): every page counts.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the first measure, so every adapter page gets a circle and positions are used
        // as they are.
        looping = false;
    }
}
