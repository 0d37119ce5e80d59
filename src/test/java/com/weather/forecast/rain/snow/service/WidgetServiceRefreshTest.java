package com.weather.forecast.rain.snow.service;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.widgets.WidgetProvider_4x1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.widget.WidgetAddressStore;
import backend.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceRefreshTest {

    private WeatherServer server;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.api.url");
    }

    /** The refresh button: spinner, then WidgetService fetches and saves under the key the widget reads. */
    @Test
    public void refreshFetchesTheForecastTheWidgetThenShows() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        Context context = context();
        savePlaces(context);
        // An hour old, so the saved forecast is stale.
        long old = System.currentTimeMillis() - 60 * 60000L;
        saveForecast(context, PARIS_LAT, PARIS_LNG, 150, "clear-day", old);
        int id = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        // (150 − 32) × 5 / 9 ≈ 65.56, which rounds to "66" before any refresh.
        assertEquals("66", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_temperature));

        widgets(context).getViewFor(id).findViewById(R.id.wfr_iv_refresh_widget).performClick();
        // Lets the click's broadcast reach the provider so the widget is redrawn with the spinner.
        idle();
        View widget = widgets(context).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wfr_iv_refresh_widget_animation).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.wfr_iv_refresh_widget).getVisibility());

        // The service is called directly with the refresh extra and the widget's stored address
        // id.
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(new Intent()
                .putExtra("com.weather.forecast.rain.snowWIDGET_REFRESH", "com.weather.forecast.rain.snowWIDGET_REFRESH")
                .putExtra("ADDRESS_ENTITY_ID", WidgetAddressStore.getAddressId(context, id)));
        String key = Utils.getLocationKey(PARIS_LAT, PARIS_LNG);
        // Polls for up to 400 × 25 ms = 10 s until the saved time differs from the old stamp.
        for (int i = 0; i < 400 && ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() == old; i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(context, key);
        assertTrue(fetched.getUpdatedTime() > old);
        widget = widgets(context).getViewFor(id);
        // The expected value rounds the fetched °F first and then the Celsius result.
        assertEquals(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(fetched.getCurrently().getTemperature())))),
                text(widget, R.id.wfr_tv_widget_temperature));
        // The spinner is hidden again once the fetched forecast is drawn.
        assertEquals(View.GONE, widget.findViewById(R.id.wfr_iv_refresh_widget_animation).getVisibility());
    }

    /** Refreshes for two stale places back to back: the first is still fetched, and saved under its own place. */
    @Test
    public void aRefreshOfAnotherPlaceRightAfterStillFetchesTheFirst() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        Context context = context();
        savePlaces(context);
        long old = System.currentTimeMillis() - 60 * 60000L;
        saveForecast(context, PARIS_LAT, PARIS_LNG, 150, "clear-day", old);
        // Both places are stale, so each refresh has to fetch.
        saveForecast(context, OSLO_LAT, OSLO_LNG, 40, "clear-day", old);

        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // These refreshes pass the Address itself instead of a stored id, one right after the
        // other.
        for (Address place : new Address[]{place("Paris", PARIS_LAT, PARIS_LNG), place("Oslo", OSLO_LAT, OSLO_LNG)}) {
            service.onHandleWork(new Intent()
                    .putExtra("com.weather.forecast.rain.snowWIDGET_REFRESH", "com.weather.forecast.rain.snowWIDGET_REFRESH")
                    .putExtra("ADDRESS_ENTITY", place));
        }
        String key = Utils.getLocationKey(PARIS_LAT, PARIS_LNG);
        // Waits only for Paris, the first request, to be saved.
        for (int i = 0; i < 400 && ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() == old; i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() > old);
        // Different timezones show that Paris's key holds a different forecast from Oslo's.
        assertNotEquals(ApplicationModules.getInstance().getWeatherData(context, key).getTimezone(),
                ApplicationModules.getInstance().getWeatherData(context, Utils.getLocationKey(OSLO_LAT, OSLO_LNG)).getTimezone());
    }
}
