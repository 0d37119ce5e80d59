package com.weather.forecast.rain.snow.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The radar a page embeds: the same map as the radar screen for the page's place and the chosen layer. */
@RunWith(RobolectricTestRunner.class)
public class MapWeatherFragmentTest {
    @After
    public void tearDown() {
        System.clearProperty("weather.radar.url");
    }

    @Test
    public void showsTheChosenLayerAtThePlace() {
        System.setProperty("weather.radar.url", "http://127.0.0.1:1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferenceHelper.setRadarType(host, "CLOUDS");
        MapWeatherFragment fragment = MapWeatherFragment.newInstance(48.8566, 2.3522);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView map = fragment.requireView().findViewById(R.id.map_webview_embedded);
        assertEquals("http://127.0.0.1:1/embed2.html?lat=48.8566&lon=2.3522&zoom=5&overlay=clouds&metric=C&metricClouds=mm",
                shadowOf(map).getLastLoadedUrl());
    }
}
