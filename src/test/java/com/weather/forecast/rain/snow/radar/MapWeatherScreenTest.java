/*
 * Checks the radar screen opened for Tokyo by reading the last URL its WebView loaded. Before the
 * activity is built, setUp starts a local WeatherServer and points the weather.radar.url property
 * at it. It also stores Fahrenheit, mph and the WIND layer, so the first load already carries
 * those settings. The property must be cleared in tearDown because system properties are JVM-wide
 * and would otherwise leak into later tests.
 */
package com.weather.forecast.rain.snow.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.WeatherServer;

/** The radar screen for a place: the map URL for a layer and unit setting, a layer change, a units change, back. */
@RunWith(RobolectricTestRunner.class)
public class MapWeatherScreenTest {
    /**
     * The Robolectric application, passed to the same preference helpers the screen reads, so
     * values written here are the ones the screen sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private ActivityController<MapWeatherScreen> controller;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        // Set before the activity is built, because the expected URLs start with server.url(); the
        // server must be started first for url() to give its address.
        System.setProperty("weather.radar.url", server.url());
        // All three settings go in before setup so the very first load is built from them:
        // metric=F, metricWind=mph, overlay=wind.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        PreferenceHelper.setRadarType(context, "WIND");
        Intent intent = new Intent(context, MapWeatherScreen.class).putExtra("ADDRESS_NAME", "Tokyo, Japan")
                .putExtra("ADDRESS_LAT", 35.6762).putExtra("ADDRESS_LNG", 139.6503);
        // setup() runs create, start and resume, so the first URL is already loaded when each test
        // body runs.
        controller = Robolectric.buildActivity(MapWeatherScreen.class, intent).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.radar.url");
    }

    /**
     * Only the most recent load is reported, so after a layer click or a resume this returns the
     * newest query, not the first one.
     */
    private String loadedUrl() {
        return shadowOf((WebView) controller.get().findViewById(R.id.map_webview)).getLastLoadedUrl();
    }

    @Test
    public void showsThePlaceAndTheChosenLayerInTheUserUnits() {
        Activity activity = controller.get();
        assertEquals("Tokyo, Japan", ((TextView) activity.findViewById(R.id.map_tv_place_name)).getText().toString());
        RecyclerView types = activity.findViewById(R.id.map_rv_radar_types);
        assertEquals(8, types.getAdapter().getItemCount());
        // The stored WIND layer must be the one shown selected at position 0.
        assertTrue(types.getChildAt(0).isSelected());
        assertEquals("Wind", ((TextView) types.getChildAt(0).findViewById(R.id.map_tv_radar_type)).getText().toString());
        // Trace: lat and lon come from the intent extras, zoom is 5, WIND becomes overlay=wind,
        // the Fahrenheit flag gives metric=F, and the stored "Mph" gives metricWind=mph.
        assertEquals(server.url() + "/embed2.html?lat=35.6762&lon=139.6503&zoom=5&overlay=wind&metric=F&metricWind=mph", loadedUrl());
    }

    @Test
    public void anotherLayerIsSavedAndUnitChangesReachTheQuery() {
        RecyclerView types = controller.get().findViewById(R.id.map_rv_radar_types);
        // Clicking another layer must both persist it and reload; the rain layer carries
        // metricRain instead of metricWind, and mm is expected when no precipitation unit is
        // stored.
        types.getChildAt(1).performClick();
        assertEquals("RAIN", PreferenceHelper.getRadarType(context));
        assertTrue(loadedUrl().endsWith("&overlay=rain&metric=F&metricRain=mm"));
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        // The unit is saved while the screen is showing, so the new value only reaches the query
        // once the screen passes through pause and resume.
        controller.pause().resume();
        assertTrue(loadedUrl().endsWith("&overlay=rain&metric=F&metricRain=in"));
    }

    @Test
    public void backReturnsThePlaceName() {
        // Back must finish with RESULT_OK and hand the place name back to the caller.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("Tokyo, Japan", shadowOf(controller.get()).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }
}
