/*
 * A ViewPager for the main screen's location pages; both constructors only pass their arguments to
 * ViewPager, adding no behaviour.
 */
package com.weather.forecast.rain.snow.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager of location pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
