/*
 * Shows a radar map of one place in a WebView, under a horizontal strip of radar layers. The place
 * comes from the starting intent, the chosen layer from PreferenceHelper, and the page address
 * from buildMapUrl, which adds the user's units through RadarUtils. The map loads only through
 * loadMap, which runs when the presenter reports settings or when a layer is tapped; a tap also
 * saves the layer and redraws the strip. The presenter is attached in onCreate, refreshed in
 * onResume and detached in onDestroy.
 */
package com.weather.forecast.rain.snow.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.activities.BaseActivity;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.AppSettings;
import com.weather.forecast.rain.snow.models.radar.RadarType;

import java.util.List;

import view.ForecastView;
import welvitra.RadarTypeProvider;
import welvitra.RadarUtils;

/**
 * The radar map for one place (extras ADDRESS_NAME, ADDRESS_LAT, ADDRESS_LNG): the layer list, with
 * the chosen layer marked, and the map of that layer in the user's units. Back returns ADDRESS_NAME.
 */
public class MapWeatherScreen extends BaseActivity implements ForecastView {

    /**
     * The radar page for a layer at a place, with the units query. The system property
     * weather.radar.url replaces the base URL written here.
     */
    public static String buildMapUrl(Context context, String metric, double lat, double lng) {
        // Coordinates go in as Java double text, unrounded: lat 10.5 and lng 106.7 give
        // "…/embed2.html?lat=10.5&lon=106.7&zoom=5&overlay=" followed by the layer's parameter and
        // the units query.
        return System.getProperty("weather.radar.url", "https://embed.windy.com") + "/embed2.html?lat=" + lat
                + "&lon=" + lng + "&zoom=5&overlay=" + RadarUtils.getUnitParamName(metric)
                + RadarUtils.buildUnitsQuery(context, metric);
    }

    private ForecastSettingsPresenter presenter;
    private String addressName;
    private double latitude;
    private double longitude;
    /**
     * The chosen layer's metric; rows compare it case-insensitively to mark the chosen one.
     */
    private String radarType;
    private List<RadarType> radarTypes;
    private RadarTypeAdapter adapter;
    private TextView placeName;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acscreen_map_weather);
        Intent intent = getIntent();
        addressName = intent.getStringExtra("ADDRESS_NAME");
        // A missing extra leaves the map centred on 0, 0.
        latitude = intent.getDoubleExtra("ADDRESS_LAT", 0);
        longitude = intent.getDoubleExtra("ADDRESS_LNG", 0);

        Toolbar toolbar = findViewById(R.id.map_toolbar);
        // Navigation goes through onBackPressed, so the toolbar arrow returns the same result as
        // the Back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        placeName = findViewById(R.id.map_tv_place_name);
        webView = findViewById(R.id.map_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links on the page open inside this WebView instead of another
        // app.
        webView.setWebViewClient(new WebViewClient());

        // Read before the adapter is set, since binding a row compares against it.
        radarType = PreferenceHelper.getRadarType(this);
        radarTypes = RadarTypeProvider.getRadarTypes(this);
        RecyclerView typesView = findViewById(R.id.map_rv_radar_types);
        typesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new RadarTypeAdapter();
        typesView.setAdapter(adapter);

        // onCreate itself never calls loadMap; the map appears once the presenter calls
        // onSettingsChanged or a layer is tapped.
        presenter = new ForecastSettingsPresenter(this, addressName, latitude, longitude);
        presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Units may have changed in the settings meanwhile: the presenter pushes them again.
        presenter.refresh();
    }

    @Override
    protected void onDestroy() {
        // The pair of attachView in onCreate, done before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK with the place name, even when no layer was changed.
        Intent data = new Intent();
        data.putExtra("ADDRESS_NAME", addressName);
        setResult(RESULT_OK, data);
        finishOnce();
    }

    @Override
    public void showPlaceName(String name) {
        placeName.setText(name);
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {
        // The settings object is not read; loadMap rebuilds the address, whose units query reads
        // the current settings.
        loadMap();
    }

    private void loadMap() {
        String url = buildMapUrl(this, radarType, latitude, longitude);
        // getUrl is null before the first load, so the first call always loads; later calls with
        // an unchanged address, such as on resume with the same units, skip the reload.
        if (!url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        }
    }

    private void selectRadarType(RadarType type) {
        // Saving the metric makes the choice persist across screens and launches.
        radarType = type.metric;
        PreferenceHelper.setRadarType(this, radarType);
        // Rebinding every row updates the icon and selected state of both the old and the new
        // choice.
        adapter.notifyDataSetChanged();
        loadMap();
    }

    private class RadarTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_radar_type, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RadarType type = radarTypes.get(position);
            // When the saved metric matches no layer, no row shows as chosen.
            boolean chosen = type.metric.equalsIgnoreCase(radarType);
            ((ImageView) holder.itemView.findViewById(R.id.map_iv_radar_type)).setImageResource(chosen ? type.activeIcon : type.icon);
            ((TextView) holder.itemView.findViewById(R.id.map_tv_radar_type)).setText(type.title);
            holder.itemView.setSelected(chosen);
            // Set on each bind, so a recycled row always selects the layer it currently shows.
            holder.itemView.setOnClickListener(v -> selectRadarType(type));
        }

        @Override
        public int getItemCount() {
            return radarTypes.size();
        }
    }
}
