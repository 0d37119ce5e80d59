/*
 * An ImageView with the two standard constructors and no behaviour of its own.
 */
package com.weather.forecast.rain.snow.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background image.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
