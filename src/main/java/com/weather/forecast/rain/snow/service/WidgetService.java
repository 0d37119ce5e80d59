/*
 * Refreshes weather data for home-screen widgets as a JobIntentService queued under job id 189400.
 * A refresh request names an address, as a serialized object or an ID, and refreshAddress then
 * either starts location detection for a current-location entry without coordinates or checks the
 * cache with CachedWeatherTask. Cached data under ten minutes old triggers a widget redraw; older
 * or missing data is requested under a "lat,lng" key. Replies are parsed and saved by
 * ResponseTask, failed weather requests fall back to the cache through WeatherLoadTask, and
 * WidgetAddressStore holds the per-key marks these tasks set and clear. A handler redraws all
 * widgets every twenty minutes while the service lives.
 */
package com.weather.forecast.rain.snow.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.LocationNetwork;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.PermissionUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import app.widget.WidgetAddressStore;

import weather.data.LocationDetector;
import weather.data.RequestType;
import weather.data.WeatherCallback;
import weather.data.WeatherRequester;

public class WidgetService extends JobIntentService implements WeatherCallback, Handler.Callback {

    /**
     * Key of the latest lookup: the address ID from an intent, or the "lat,lng" key of the latest
     * request; onFailure reads the cache under it.
     */
    String addressId;
    private Context context;
    private LocationDetector locationHelper;
    private WeatherRequester requestHelper;
    private ResponseTask responseTask;
    /**
     * The what value of the repeating redraw message, so it can be removed without touching other
     * messages.
     */
    private final int refreshMessageId = 22;
    private Handler handler;

    public WidgetService() {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        // A running task for the same key is cancelled so only its newest response is processed.
        if (responseTask != null && responseTask.addressKey.equals(key)) {
            responseTask.cancel(true);
            responseTask = null;
        }
        responseTask = new ResponseTask(requestType, this, response, key);
        responseTask.execute("");

        // Widgets are redrawn at once, before the new task has saved anything.
        Utils.updateAllWidgets(context);
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        // Only weather requests fall back; a previous fallback task is cancelled and the cache
        // under addressId is read instead.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
            }
            weatherTask = new WeatherLoadTask(this, addressId);
            weatherTask.execute("");

        }
    }

    CachedWeatherTask widgetTask = null;
    WeatherLoadTask weatherTask = null;

    /**
     * Exceptions while enqueueing are only logged, so callers never see a failure to queue.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, WidgetService.class, 189400, work);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses through a JsonElement first; malformed input yields null, which makes ResponseTask's
     * inner try fall to its label fallback.
     */
    private LocationNetwork parseLocation(String jsonData) {
        try {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonData, JsonElement.class);
            return gson.fromJson(jsonElement, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each redraw schedules the next one 1200000 ms (twenty minutes) later, so the message
        // repeats until cancelRefresh; returning false lets the Handler's own handleMessage run
        // too.
        if (msg.what == refreshMessageId) {
            Utils.updateAllWidgets(context);
            if (context != null) {
                scheduleRefresh(1200000L);
            }
        }
        return false;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                // The refresh key only has to be present; the address comes from the serialized
                // extra, or else is looked up by ID.
                if (extras.containsKey("com.weather.forecast.rain.snowWIDGET_REFRESH")) {
                    Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                    if (address == null) {
                        addressId = extras.getString("ADDRESS_ENTITY_ID");
                        address = ApplicationModules.getAddressByID(context, addressId);
                    }
                    if (address != null) {
                        DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                        refreshAddress(address);
                    }
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        cancelRefresh();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context is set here for later callbacks; the handler that scheduleRefresh creates uses
        // the looper of this thread, the main thread.
        context = this;
        locationHelper = new LocationDetector(this);
        requestHelper = new WeatherRequester(this);
        scheduleRefresh(1200000L);
    }

    @Override
    public void onDestroy() {
        try {
            cancelRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    public void refreshAddress(Address address) {
        // Without a network connection nothing happens, not even a redraw.
        if (UtilsLib.isNetworkConnect(context)) {
            if (address != null) {
                DebugLog.logd("address_id: " + address.getFormatted_address());
                // A current-location entry without coordinates cannot be looked up, so location is
                // detected, and LocationService is queued only when location permission is
                // granted.
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    locationHelper.detectLocation(context);
                    if (PermissionUtils.hasLocationPermission(context)) {
                        Intent locationIntent = new Intent(context, LocationService.class);
                        LocationService.enqueueWork(context, locationIntent);
                    }
                } else {
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    // The key is the two doubles joined by a comma, e.g. 10.5 and 106.25 give
                    // "10.5,106.25", the same form ResponseTask saves under.
                    if (widgetTask != null && widgetTask.addressKey.equals(lat + "," + lng)) {
                        widgetTask.cancel(true);
                    }
                    // An older cache lookup of the same place is cancelled so only one is in
                    // flight for it.
                    widgetTask = new CachedWeatherTask(this, lat + "," + lng, lat, lng);
                    widgetTask.execute("");
                }
            }
        }
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshMessageId);
        }
    }

    public void scheduleRefresh(long refreshInterval) {
        if (handler == null) {
            handler = new Handler(this);
        }
        // Any pending redraw is removed before posting, so calling this again restarts the delay
        // instead of queueing a second message.
        handler.removeMessages(refreshMessageId);
        Message msg = new Message();
        msg.what = refreshMessageId;
        handler.sendMessageDelayed(msg, refreshInterval);
    }

    /**
     * Checks the cache for one place before going to the network; doInBackground turns any
     * exception into a null result.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private double latitude;
        private double longitude;
        private Context context;
        private String addressKey;

        public CachedWeatherTask(Context context, String addressKey, double latitude, double longitude) {
            this.context = context;
            this.addressKey = addressKey;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            try {
                return ApplicationModules.getInstance().getWeatherData(context, addressKey);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // A latitude or longitude of exactly zero ends the task with no request and no redraw.
            if (latitude == 0 || longitude == 0) {
                return;
            } else if (weatherEntity != null) {
                long cacheAge = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                // Data saved less than 600000 ms (ten minutes) ago is reused: the place's entry in
                // WidgetAddressStore is cleared and widgets redraw one second later.
                if (cacheAge < 10 * 60 * 1000) {
                    WidgetAddressStore.clearAddressId(Utils.getLocationKey(latitude, longitude));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.updateAllWidgets(WidgetService.this.context);
                        }
                    }, 1000);
                    return;
                }
            }
            // The "lat,lng" extra comes back as the key in onSuccess and names where the result
            // is stored.
            addressId = addressKey;
            requestHelper.setExtraParam(latitude + "," + longitude);
            requestHelper.requestWeatherLimited(latitude, longitude, 0);
        }
    }

    /**
     * Fallback after a failed weather request: reads whatever is cached for the key.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String addressKey;

        public WeatherLoadTask(Context context, String addressKey) {
            this.context = context;
            this.addressKey = addressKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            try {
                return ApplicationModules.getInstance().getWeatherData(context, addressKey);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            if (weatherEntity == null) {
                // No cached data: the key is added to appWidgetList, and ResponseTask removes it
                // once a reply is saved.
                WidgetAddressStore.appWidgetList.add(addressKey);
            }
            // Cleared in both cases, then every widget is redrawn from whatever is stored.
            WidgetAddressStore.clearAddressId(addressKey);
            Utils.updateAllWidgets(WidgetService.this.context);
        }
    }

    private class ResponseTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private RequestType requestType;
        private String response;
        private String addressKey;
        private WeatherEntity entity = null;

        ResponseTask(RequestType requestType, Context context, String response, String addressKey) {
            this.requestType = requestType;
            this.response = response;
            this.addressKey = addressKey;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A weather reply is saved under its key with the current time, so
                // CachedWeatherTask treats it as fresh for ten minutes.
                if (this.requestType.equals(RequestType.WEATHER_REQUEST)) {
                    entity = Utils.parseWeatherEntity(response);
                    if (entity != null) {
                        entity.setUpdatedTime(System.currentTimeMillis());
                        if (addressKey != null) {
                            ApplicationModules.getInstance().saveWeatherData(WidgetService.this.context, addressKey, entity);
                        }
                        // Clearing the key and dropping it from appWidgetList undo the fallback
                        // mark that WeatherLoadTask sets.
                        WidgetAddressStore.clearAddressId(addressKey);
                        if (WidgetAddressStore.appWidgetList.contains(addressKey)) {
                            WidgetAddressStore.appWidgetList.remove(addressKey);
                        }
                    }
                } else if (this.requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                    LocationNetwork addressNetwork = parseLocation(response);
                    Address address = new Address();
                    address.isCurrentAddress = true;
                    try {
                        address.setFormatted_address(addressNetwork.getCity() + "," + addressNetwork.getCountry());
                        Location location = new Location(addressNetwork.getLatitude(), addressNetwork.getLongitude());
                        Geometry geometry = new Geometry(location);
                        address.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    } catch (Exception e) {
                        // If the reply cannot be used, a string resource becomes the label; when
                        // the failure comes before setGeometry, the address has no coordinates and
                        // refreshAddress starts location detection.
                        address.setFormatted_address(context.getString(R.string.wfr_txt_advertisement));
                    }
                    refreshAddress(address);
                }
                return true;
            } catch (Exception e) {
                // Any other exception gives false, but onPostExecute still redraws the widgets.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRequestResult(result);
        }

        protected void onRequestResult(Boolean result) {
            // Redraws again once the response has been saved.
            Utils.updateAllWidgets(WidgetService.this.context);
        }
    }

}
