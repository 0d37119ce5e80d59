/*
 * Gives each screen fragment its shared plumbing: onCreate registers the instance with six static
 * event sources in AdConfig (location, unit, theme, refresh, share, sync), and onDestroy removes
 * it from the same six. Subclasses react to those events, and to weather and Volley results, by
 * overriding the empty handlers here. Display settings are read through PreferenceHelper, using
 * the front activity that getContext returns. Subclasses also use the public activity field to
 * change the host screen's background.
 */
package com.weather.forecast.rain.snow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.activities.BaseActivity;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ads.AdConfig;

import events.EventHandler;

import location.LocationListener;

import refresh.RefreshListener;

import share.ShareListener;

import sync.SyncListener;

import theme.ThemeListener;

import units.UnitListener;

import weather.data.RequestType;
import weather.data.WeatherCallback;

public class BaseFragment extends Fragment implements WeatherCallback, Response.ErrorListener, ShareListener, LocationListener, SyncListener, RefreshListener, ThemeListener, UnitListener {
    private EventHandler eventHandler;
    /**
     * Set only in the constructor, from the FirstActivityScreen singleton as it stands when the
     * fragment is built.
     */
    public FirstActivityScreen activity;

    public BaseFragment() {
        activity = FirstActivityScreen.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new EventHandler(this);

        // Each listener registered here is held by a static event source until onDestroy removes it.
        AdConfig.locationEvents.addListener(this);
        AdConfig.unitEvents.addListener(this);
        AdConfig.themeEvents.addListener(this);
        AdConfig.refreshEvents.addListener(this);
        AdConfig.shareEvents.addListener(this);
        AdConfig.syncEvents.addListener(this);
    }

    // The activity currently in front serves as context for all screens
    @Override
    public Context getContext() {
        // Subclasses cast this result to AppCompatActivity and pass it to adapters and preference
        // reads, so they need the front activity to be one.
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void onDestroy() {
        // Must mirror the registrations in onCreate; a source added there without a removal here
        // would keep reaching this fragment after it is destroyed.
        AdConfig.locationEvents.removeListener(this);
        AdConfig.unitEvents.removeListener(this);
        AdConfig.themeEvents.removeListener(this);
        AdConfig.refreshEvents.removeListener(this);
        AdConfig.shareEvents.removeListener(this);
        AdConfig.syncEvents.removeListener(this);
        super.onDestroy();
    }

    /**
     * Empty defaults; subclasses override only the callbacks they need and call super first.
     */
    @Override
    public void onSuccess(RequestType requestType, String result, String latLongString) {

    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMessage) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onLocationChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onBackgroundChanged() {

    }
    /**
     * Stored as a string and parsed with Boolean.parseBoolean, so only "true" (case ignored) gives
     * true; null or any other text gives false.
     */
    public boolean isTwelveHourFormat(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }
    public boolean isFahrenheit(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }
    /**
     * Unlike the two settings above, this one is stored as a real boolean.
     */
    public boolean isBackgroundImageHidden(){
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
    }

    public void showToast(String message) {
        // The "" concatenation turns a null message into the text "null". The toast uses the
        // singleton activity rather than getContext.
        Toast.makeText(FirstActivityScreen.getInstance(), ""+message, Toast.LENGTH_LONG).show();
    }
}
