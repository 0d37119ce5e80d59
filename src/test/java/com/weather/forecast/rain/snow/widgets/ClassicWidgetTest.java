/*
 * Checks the 4x1 widget against cached forecasts for two saved places, Paris then Oslo. It covers
 * what the widget shows, how next and previous step through the places and wrap at both ends, and
 * that a tap opens an activity for the shown place. It also checks that one update pass redraws
 * every placed widget.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassicWidgetTest {

    @Test
    public void showsTheCachedWeatherAndPagesThroughThePlacesWithWrapAround() {
        Context context = context();
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "clear-day", System.currentTimeMillis());
        saveForecast(context, OSLO_LAT, OSLO_LNG, 41.0, "rain", System.currentTimeMillis());

        int id = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        View widget = widgets(context).getViewFor(id);
        assertEquals("Paris", text(widget, R.id.wfr_tv_widget_address_name));
        // 71.6 °F becomes (71.6 − 32) × 5 / 9 = 22 °C, shown with no decimals.
        assertEquals("22", text(widget, R.id.wfr_tv_widget_temperature));
        assertEquals("C", text(widget, R.id.wfr_tv_widget_temp_unit));
        // The fixture writes the summary as "Sky " plus the icon name, and that icon name picks
        // both the icon and the background drawable.
        assertEquals("Sky clear-day", text(widget, R.id.wfr_tv_widget_summary));
        assertEquals(R.drawable.wt_ic_clear_day, image(widget, R.id.wfr_iv_widget_summary));
        assertEquals(R.drawable.wt_clear_day_widget_bg, image(widget, R.id.wfr_iv_default_background_widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wfr_iv_next_widget).getVisibility());

        widget.findViewById(R.id.wfr_iv_next_widget).performClick();
        idle();
        // The view is fetched again after each click so the assertions read the redrawn widget.
        widget = widgets(context).getViewFor(id);
        assertEquals("Oslo", text(widget, R.id.wfr_tv_widget_address_name));
        assertEquals("5", text(widget, R.id.wfr_tv_widget_temperature));
        // Oslo's 41 °F is 5 °C, and its rain icon changes the background.
        assertEquals(R.drawable.wt_rain_widget_bg, image(widget, R.id.wfr_iv_default_background_widget));

        widget.findViewById(R.id.wfr_iv_next_widget).performClick();
        idle();
        // With two places, next from Oslo wraps back to Paris.
        assertEquals("Paris", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_address_name));

        // Previous from Paris, the first place, wraps to Oslo, the last.
        widgets(context).getViewFor(id).findViewById(R.id.wfr_iv_previous_widget).performClick();
        idle();
        widget = widgets(context).getViewFor(id);
        assertEquals("Oslo", text(widget, R.id.wfr_tv_widget_address_name));

        widget.findViewById(R.id.wfr_rl_widget).performClick();
        // The started activity carries the shown place's name, so it opens on Oslo.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Oslo", opened.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void oneUpdatePassRedrawsEveryPlacedWidget() {
        Context context = context();
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "clear-day", System.currentTimeMillis());
        int first = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        // Two instances of the same provider get separate ids.
        int second = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);

        saveForecast(context, PARIS_LAT, PARIS_LNG, 41.0, "rain", System.currentTimeMillis());
        // A single pass after the forecast change must reach both ids, each showing 41 °F as 5.
        Utils.updateAllWidgets(context);
        idle();
        assertEquals("5", text(widgets(context).getViewFor(first), R.id.wfr_tv_widget_temperature));
        assertEquals("5", text(widgets(context).getViewFor(second), R.id.wfr_tv_widget_temperature));
    }
}
