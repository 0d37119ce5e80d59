/*
 * Checks the trans 3x2 widget first with no saved places, then after a place and its forecast are
 * saved and all widgets are updated.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransWidgetTest {

    @Test
    public void tellsThatNoPlaceIsSavedThenShowsTheFirstPlace() {
        Context context = context();
        savePlaces(context, new com.weather.forecast.rain.snow.models.Location.Address[0]);
        int id = place(context, WidgetProviderTrans.class, R.layout.layout_widget_trans_3x2);
        // With an empty place list, the address view shows the not-found message.
        assertEquals("Location not found", text(widgets(context).getViewFor(id), R.id.wfr_tv_address_widget));

        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "snow", System.currentTimeMillis());
        // The update pass, run on the main looper by idle, redraws the widget with Paris, showing
        // 71.6 °F as 22.
        Utils.updateAllWidgets(context);
        idle();
        View widget = widgets(context).getViewFor(id);
        assertEquals("Paris", text(widget, R.id.wfr_tv_address_widget));
        assertEquals("Sky snow", text(widget, R.id.wfr_tv_summary_widget));
        assertEquals("22", text(widget, R.id.wfr_tv_temperature_widget));
        assertEquals(R.drawable.wt_ic_snow, image(widget, R.id.wfr_iv_weather_status_widget));
    }
}
