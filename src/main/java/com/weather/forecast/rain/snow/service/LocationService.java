/*
 * Finds the device's current position once and turns it into a saved address, as queued background
 * work. onHandleWork connects the location client and then blocks on a one-count latch.
 * onConnected asks for a single high-accuracy fix, and onLocationChanged stores it and starts
 * FetchAddressIntentService. That service replies through AddressResultReceiver into
 * ResultProcessingTask, which saves the address or, when it is empty or failed, falls back to a
 * reverse-geocode web request whose JSON GeocodeTask parses and saves. Each broadcast sent through
 * the overridden sendBroadcast releases the latch, so the first one lets the work finish.
 */
package com.weather.forecast.rain.snow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationApiAvailability;
import com.google.android.gms.location.LocationApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.CurrentLocation.AddressLocation;
import com.weather.forecast.rain.snow.models.CurrentLocation.Components;
import com.weather.forecast.rain.snow.models.CurrentLocation.CurrentLocation;
import com.weather.forecast.rain.snow.models.GeoPlace;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.PermissionUtils;
import com.weather.forecast.rain.snow.utils.PlaceUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import weather.data.RequestType;
import weather.data.UrlBuilder;
import weather.data.VolleyRequester;
import weather.data.WeatherCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends JobIntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, WeatherCallback, Response.ErrorListener {

    protected boolean requestingLocation = false;
    /**
     * Last fix from onLocationChanged, null until one arrives; both save paths take their
     * coordinates from here rather than from the address replies.
     */
    protected Location location;
    private Context context;
    private AddressResultReceiver addressReceiver;
    private LocationApiClient apiClient;
    private GeocodeTask geocodeTask;
    private ResultProcessingTask resultTask;

    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Count of one, so the first broadcast opens it and later countDown calls change nothing;
     * onHandleWork is the only waiter.
     */
    private final CountDownLatch located = new CountDownLatch(1);

    /**
     * Registered in onCreate for location provider changes. With GPS on it reconnects the client
     * to ask for a fresh fix; with GPS off it re-runs the address lookup for the last fix, if
     * there is one.
     */
    BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectApiClient();// start location api client connection
            } else {
                retryAddressIfLocated();
            }
        }
    };

    private void retryAddressIfLocated() {
        if (location != null) {
            requestLocationAddress();
        }
    }

    /**
     * Joins the state-level component and the country, so components "California" and "United
     * States" give "California, United States". Null input gives an empty string, and so does a
     * list with neither type; only an exception while walking the list falls back to the formatted
     * address.
     */
    private String buildShortAddress(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            ArrayList<Components> componentsList = addressLocation.address_components;
            for (int i = 0; i < componentsList.size(); i++) {
                if (componentsList.get(i).types.contains("administrative_area_level_1")) {
                    sb.append(componentsList.get(i).long_name);
                }
                if (componentsList.get(i).types.contains("country")) {
                    sb.append(", ").append(componentsList.get(i).long_name);
                }
            }

            return sb.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressLocation.getFormatted_address();
    }

    /**
     * Parses the text to a JsonElement first and then maps that to CurrentLocation; any parse or
     * mapping error returns null, which GeocodeTask handles like a reply with no results.
     */
    private CurrentLocation parseCurrentLocation(String currentLocationStr) {
        try {
            Gson gsonHelper = new Gson();
            JsonElement e = gsonHelper.fromJson(currentLocationStr, JsonElement.class);
            return gsonHelper.fromJson(e, new TypeToken<CurrentLocation>() {
            }.getType());

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A request is sent only while the network is connected; otherwise nothing happens and no
     * callback fires. The reply comes back through onSuccess or onFailure tagged ADDRESS_DETAILS.
     */
    private void requestAddressFromLatLng(final double lat, final double lng) {
        try {
            if (Utils.isNetworkAvailable(LocationService.this)) {
                VolleyRequester requester = new VolleyRequester();
                requester.sendRequestWithCallback(UrlBuilder.buildReverseGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }

        } catch (Exception e) {
        }
    }

    private void showOngoingNotification() {
        NotificationScheduler.startNotificationService(this);
    }

    private void broadcastLocationUpdate() {
        Intent notification = new Intent("com.droidteam.weather.location.service");
        notification.setPackage(getPackageName());
        sendBroadcast(notification);
    }

    /**
     * Disconnecting first makes an already connected client connect again, so onConnected runs and
     * a new fix is requested. If Google Play services is unavailable the client stays null,
     * nothing connects, and onHandleWork waits out its full timeout.
     */
    private void connectApiClient() {
        disconnectApiClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        // Only a connected client is disconnected; a null client or one still connecting is left
        // alone.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Work is queued through JobIntentService under a fixed job id, and any exception
            // while queueing is only printed.
            enqueueWork(context, LocationService.class, 179654, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error still broadcasts, so listeners refresh and the latch in onHandleWork
        // opens.
        broadcastLocationUpdate();
    }

    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Checks the GPS provider only; any exception while reading it is reported as off.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection broadcasts without any new location so the waiting work can end.
        disconnectApiClient();
        Intent notification = new Intent("com.droidteam.weather.location.service");
        notification.setPackage(getPackageName());
        sendBroadcast(notification);
    }

    protected void startFetchAddressService() {
        try {
            Intent addressIntent = new Intent(this, FetchAddressIntentService.class);
            // The receiver travels inside the intent, so the address service reports back to this
            // instance through AddressResultReceiver.
            addressIntent.putExtra("com.weather.forecast.rain.snow.RECEIVER", addressReceiver);
            addressIntent.putExtra("com.weather.forecast.rain.snow.LOCATION_DATA_EXTRA", location);
            context.startService(addressIntent);
        } catch (Exception e) {
        }
    }

    // ============================================ android location api methods =============================================
    @Override
    public void onConnected(Bundle bundle) {
        if (context == null) {
            return;
        }
        try {
            // Without permission no fix is requested, so only a pending lookup below or the latch
            // timeout ends the work.
            if (PermissionUtils.hasLocationPermission(context)) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Intervals are in milliseconds, a 10 s target and 1 s fastest, but
                // setNumUpdates(1) ends the request after the first fix.
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Repeats a lookup that was started but whose result has not yet cleared the flag,
            // such as one interrupted by a reconnect.
            if (requestingLocation) {
                requestLocationAddress();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; each real fix replaces the stored one and starts a new lookup.
        if (location != null) {
            this.location = location;
            requestLocationAddress();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestTag) {
        // Only non-empty reverse-geocode replies are parsed; other request types and empty bodies
        // are dropped without a broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // Interrupts a GeocodeTask still running for an earlier reply before starting one for
            // this response.
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
            geocodeTask = new GeocodeTask(this, response);
            geocodeTask.execute("");
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        connectApiClient();
        // The work ends when the service is destroyed, so it waits for the result broadcast (or a
        // minute without a fix) before returning.
        try {
            // Returns as soon as the latch opens. The result of await is ignored, so a timeout
            // ends the work the same way as a broadcast, and an interrupt ends it too.
            located.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
        located.countDown();
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context is set before buildApiClient, which passes it to the availability check and to
        // the builder.
        this.context = this;
        addressReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // Registered here and unregistered in onDestroy, so provider changes are heard only while
        // the service lives.
        registerReceiver(providerChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerChangeReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    /**
     * Builds the client only when Google Play services reports SUCCESS, otherwise leaving the
     * field as it was. The early return skips the broadcast below, which is reached only when the
     * check or the builder throws.
     */
    protected synchronized void buildApiClient() {
        try {
            if (LocationApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new LocationApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            return;
        } catch (Exception e) {
        }
        Intent notification = new Intent("com.droidteam.weather.location.service");
        notification.setPackage(getPackageName());
        sendBroadcast(notification);
    }

    public void refreshOngoingNotification() {
        // Widgets are refreshed every time; the ongoing notification is restarted only when its
        // preference is on.
        Utils.updateAllWidgets(context);
        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            showOngoingNotification();
        }
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        // A failed reverse-geocode request still broadcasts, so the waiting work ends.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUpdate();
        }
    }

    // This call is processed asynchronously, with the results being delivered to the fetch address receiver.
    public void requestLocationAddress() {
        // Set before starting, so onConnected can retry the lookup after a reconnect. ResultProcessingTask
        // clears it.
        requestingLocation = true;
        startFetchAddressService();
    }

    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Process the address string or error message sent from the intent service.
            if (resultTask != null) {
                resultTask.cancel(true);
                resultTask = null;
            }
            // Only one ResultProcessingTask is kept; a newer result interrupts the previous one
            // before its own task starts.
            resultTask = new ResultProcessingTask(resultCode, resultData);
            resultTask.execute("");
        }
    }

    private class GeocodeTask extends AsyncTask<String, Void, Boolean> {

        private String response;
        private Context context;

        GeocodeTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        /**
         * Runs on the AsyncTask worker thread through doInBackground.
         */
        protected Boolean geocodeInBackground(String... params) {
            try {
                CurrentLocation currentLocation = parseCurrentLocation(response);
                if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                    String fullName = currentLocation.getResults().get(0).getFormatted_address();
                    String shortName = buildShortAddress(currentLocation.getResults().get(0));
                    // With the full-address setting off, the short name is saved in place of the
                    // formatted one.
                    if (!Utils.isFullAddressEnabled(context)) {
                        fullName = shortName;
                    }
                    Address address;
                    Geometry geometry;
                    address = new Address();
                    // Coordinates come from the stored fix, not from the geocode reply.
                    geometry = new Geometry(new com.weather.forecast.rain.snow.models.Location.Location(location.getLatitude(),
                            location.getLongitude()));
                    address.setFormatted_address(fullName);
                    address.setGeometry(geometry);

                    // The address is saved and current weather is marked for update before the
                    // broadcast, so listeners that react to it read the new address.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);

                    Intent notification = new Intent("com.droidteam.weather.location.service");
                    notification.setPackage(getPackageName());
                    sendBroadcast(notification);

                    refreshOngoingNotification();

                    // Rounds coordinates to at most four decimals and drops trailing zeros, with a
                    // dot in every locale. For example, 51.507351 gives "51.5074" and 10.5 gives
                    // "10.5".
                    DecimalFormat formatter = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = formatter.format(location.getLatitude());
                    geoPlace.longitude = formatter.format(location.getLongitude());
                    geoPlace.full_address_name = fullName;
                    geoPlace.short_address_name = shortName;
                    PlaceUtils.saveGeoPlace(context, geoPlace);

                } else {
                    // No results, or a reply that failed to parse, saves nothing but still
                    // broadcasts so the wait ends.
                    Intent notification = new Intent("com.droidteam.weather.location.service");
                    notification.setPackage(getPackageName());
                    sendBroadcast(notification);
                    return false;
                }
            } catch (Exception e) {
            }
            // An exception after some saves have run still returns true; onGeocodeDone does
            // nothing with the value.
            return true;
        }

        protected void onGeocodeDone(Boolean ok) {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return geocodeInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            onGeocodeDone(ok);
        }
    }

    private class ResultProcessingTask extends AsyncTask<String, Void, Boolean> {
        int resultCode;
        Bundle resultData;

        ResultProcessingTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        protected Boolean processResultData(String... params) {
            try {
                // Cleared first, so onConnected will not repeat this lookup even if the steps
                // below fail.
                requestingLocation = false;
                String address = resultData.getString("com.weather.forecast.rain.snow.RESULT_DATA_KEY");
                // Without a stored fix nothing is saved or broadcast and the task still returns
                // true.
                if (location != null) {
                    // Result code 0 with a non-empty address is saved directly. Code 0 with an
                    // empty address, or any other code, falls back to the web reverse-geocode for
                    // the same coordinates.
                    if (resultCode == 0) {
                        if (address == null || address.isEmpty()) {
                            requestAddressFromLatLng(location.getLatitude(), location.getLongitude());
                            return true;
                        }

                        Address mAddress = new Address();
                        Geometry geometry = new Geometry(new com.weather.forecast.rain.snow.models.Location.Location(location.getLatitude(),
                                location.getLongitude()));
                        mAddress.setFormatted_address(address);
                        mAddress.setGeometry(geometry);

                        PreferenceHelper.saveObjectSPR(mAddress, "KEY_OBJECT_ADDRESS", context);
                        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);

                        Intent notification = new Intent("com.droidteam.weather.location.service");
                        notification.setPackage(getPackageName());
                        sendBroadcast(notification);

                        refreshOngoingNotification();

                    } else {
                        DebugLog.loge("ERROR: " + address);
                        requestAddressFromLatLng(location.getLatitude(), location.getLongitude());
                    }
                }
            } catch (Exception e) {
                // Any exception returns false, which onResultProcessed ignores.
                return false;
            }
            return true;
        }

        protected void onResultProcessed(Boolean ok) {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return processResultData(params);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            onResultProcessed(ok);
        }
    }
}
