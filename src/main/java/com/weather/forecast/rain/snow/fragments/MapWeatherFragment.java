/*
 * Embeds a web map for one place: newInstance stores the coordinates as arguments, and
 * onViewCreated loads the radar screen's map URL for them with the radar layer saved in
 * preferences. The layer is read each time the view is created, so a changed layer shows once the
 * view is rebuilt. A covering view takes the taps and asks FirstActivityScreen to open the full
 * map.
 */
package com.weather.forecast.rain.snow.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.radar.MapWeatherScreen;

/**
 * The radar map a location page embeds (API 27 and up) for its place: the same map as the radar
 * screen, for the chosen layer; a tap opens the radar screen.
 */
public class MapWeatherFragment extends Fragment {

    /**
     * Coordinates travel as fragment arguments, so they survive the fragment being recreated;
     * onViewCreated reads them with requireArguments.
     */
    public static MapWeatherFragment newInstance(double latitude, double longitude) {
        MapWeatherFragment fragment = new MapWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map_weather, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.map_webview_embedded);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the map follows inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MapWeatherScreen.buildMapUrl(requireContext(), PreferenceHelper.getRadarType(requireContext()),
                requireArguments().getDouble("latitude"), requireArguments().getDouble("longitude")));
        // The cover view receives the taps, so a tap opens the radar screen instead of panning the
        // embedded map.
        view.findViewById(R.id.map_view_cover).setOnClickListener(v -> {
            // Outside FirstActivityScreen the tap does nothing.
            if (getActivity() instanceof FirstActivityScreen) {
                ((FirstActivityScreen) getActivity()).openMap();
            }
        });
    }
}
