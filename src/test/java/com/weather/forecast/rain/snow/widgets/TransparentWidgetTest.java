/*
 * Covers the transparent widgets: the 4x2 layout in Fahrenheit and metres per second, and the 5x1
 * layout when no place is saved.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.forecast.rain.snow.widgets.transparent.WidgetTransparentProvider_5x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransparentWidgetTest {

    @Test
    public void showsTheDayInTheChosenUnits() {
        Context context = context();
        // The Fahrenheit flag is stored as the string "true". Both units are set before placing,
        // because placing draws the widget.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "partly-cloudy-night", System.currentTimeMillis());

        View widget = widgets(context).getViewFor(place(context, WidgetTransparentProvider_4x2.class, R.layout.layout_widget_transparent_4x2));
        assertEquals("Paris", text(widget, R.id.wfr_tv_address_name));
        // In Fahrenheit, the fixture's 71.6, 80.6 and 62.6 round to 72, 81 and 63.
        assertEquals("72", text(widget, R.id.wfr_tv_temp));
        assertEquals("81", text(widget, R.id.wfr_tv_temp_max));
        assertEquals("63", text(widget, R.id.wfr_tv_temp_min));
        assertEquals("63%", text(widget, R.id.wfr_tv_humidity));
        // The fixture's UV index of 6 is shown with the label High.
        assertEquals("6 (High)", text(widget, R.id.wfr_tv_uv_index));
        // Wind is saved as 10 mph, which is 4.4704 m/s, shown as 4.
        assertEquals("4 m/s", text(widget, R.id.wfr_tv_wind));
        assertEquals("(Rain) 40%", text(widget, R.id.wfr_tv_rain_probability));
        assertEquals(R.drawable.wt_ic_partly_cloudy_night, image(widget, R.id.wfr_iv_summary));
        // The daily moon phase of 0.5 picks the full-moon image.
        assertEquals(R.drawable.wt_moon_full, image(widget, R.id.wfr_iv_moon_phases));
    }

    @Test
    public void tellsThatNoPlaceIsSavedInItsOwnLayout() {
        Context context = context();
        savePlaces(context, new Address[0]);
        // Placing draws the widget at once, and with no saved places its address view gets the
        // not-found text.
        View widget = widgets(context).getViewFor(place(context, WidgetTransparentProvider_5x1.class, R.layout.layout_widget_transparent_5x1));
        assertEquals("Location not found", text(widget, R.id.wfr_tv_address_name));
        // The 5x1 layout has no humidity row; the 4x2 layout has one.
        assertNull(widget.findViewById(R.id.wfr_tv_humidity));
    }
}
