package com.weather.forecast.rain.snow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.activities.BaseActivity;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import billing.BillingHelper;
import billing.Purchase;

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

public class BaseFragment extends Fragment implements WeatherCallback, BillingHelper.BillingListener, ShareListener, LocationListener, SyncListener, RefreshListener, ThemeListener, UnitListener {
    private EventHandler eventHandler;
    public FirstActivityScreen activity;

    /**
     * The activity reference is captured when the fragment is constructed, not when it is
     * attached.
     */
    public BaseFragment() {
        activity = FirstActivityScreen.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void O0(Bundle savedInstanceState) {
        super.O0(savedInstanceState);
        eventHandler = new EventHandler(this);

        // Each listener registered here is held by a static event source until T0 removes it.
        AdConfig.locationEvents.addListener(this);
        AdConfig.unitEvents.addListener(this);
        AdConfig.themeEvents.addListener(this);
        AdConfig.refreshEvents.addListener(this);
        AdConfig.shareEvents.addListener(this);
        AdConfig.syncEvents.addListener(this);
    }

    // The activity currently in front serves as context for all screens
    @Override
    public Context S() {
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void T0() {
        // shareEvents is not among the listeners removed here, so this fragment stays registered
        // with it.
        AdConfig.locationEvents.removeListener(this);
        AdConfig.unitEvents.removeListener(this);
        AdConfig.themeEvents.removeListener(this);
        AdConfig.refreshEvents.removeListener(this);
        AdConfig.syncEvents.removeListener(this);
        super.T0();
    }

    @Override
    public void onSuccess2(RequestType requestType, String result, String latLongString) {

    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMessage) {

    }

    @Override
    public void onPurchaseUpdate(Purchase purchase) {

    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncDone() {

    }

    @Override
    public void onShareDone() {

    }

    @Override
    public void onLocationChanged() {

    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onUnitsChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onBackgroundChanged() {

    }
    /**
     * The setting is stored as a string, so a missing or unexpected value parses as false.
     */
    public boolean isTwelveHourFormat(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", S()));
    }
    /**
     * As above, a missing or unexpected value parses as false, meaning Celsius.
     */
    public boolean isFahrenheit(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", S()));
    }
    public boolean isBackgroundImageHidden(){
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", S());
    }

    public void showToast(String message) {
        Toast.makeText(FirstActivityScreen.getInstance(), ""+message, Toast.LENGTH_LONG).show();
    }
}
