package com.weather.forecast.rain.snow.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The radar map a location page embeds (API 27 and up) for its place. Only its creation is here;
 * the map itself belongs to the radar screen's work.
 */
public class MapWeatherFragment extends Fragment {

    public static MapWeatherFragment newInstance(double latitude, double longitude) {
        MapWeatherFragment fragment = new MapWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        fragment.setArguments(bundle);
        return fragment;
    }
}
