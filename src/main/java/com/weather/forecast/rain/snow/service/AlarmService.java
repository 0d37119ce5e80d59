/*
 * Posts a daily weather notification when it is started with an HOUR_OF_DAY extra that matches the
 * current hour, at most once per date and hour. fetchWeatherForLocation picks the saved
 * current-location address or the first saved address. It shows a notification from cached weather
 * at once, and when that cache is ten minutes old or older and the network is up, it requests
 * fresh weather. onSuccess hands the response to WeatherFetchTask, which parses it, caches it
 * under a "lat,lng" key and shows the notification again. The fields address, weatherData and
 * formattedAddress are shared by these steps, and showNotification reads them.
 */
package com.weather.forecast.rain.snow.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import weather.data.RequestType;
import weather.data.WeatherCallback;
import weather.data.WeatherRequester;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback
{
    /**
     * Reassigned on every fetch and read later by WeatherFetchTask, so the task caches data under
     * the address chosen by the most recent fetch.
     */
    private Address address = new Address();
    private WeatherEntity weatherData;
    private String formattedAddress;
    /**
     * At most one parse task is kept; onSuccess cancels the previous one before starting a new
     * one.
     */
    private WeatherFetchTask fetchTask;

    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Foreground id 112233 is separate from id 1100, which the weather notification uses.
     */
    private void startForeground() {
        NotificationScheduler.startForegroundNotification(this, 112233);
    }

    /**
     * Parses and caches the response in doInBackground, then copies the result into weatherData
     * and refreshes the notification in onPostExecute.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean>
    {
        Context context;
        String response;
        WeatherEntity result = null;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Parses the response passed from onSuccess off the main thread.
            this.result = Utils.parseWeatherEntity(response);

            if (result != null) {
                result.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    result.setAddressFormatted(address.getFormatted_address());
                    try {
                        // This key must have the same form as the one read in
                        // fetchWeatherForLocation. For example, lat 21.0285 and lng 105.8542 give
                        // "21.0285,105.8542".
                        String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, key, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // TRUE is returned even when parsing gives null; onPostExecute then shows whatever
            // weatherData already holds.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On a failed parse, the weather loaded earlier from the cache is kept.
            if (result != null) {
                weatherData = result;
            }
            showNotification();
        }
    }

    private void fetchWeatherForLocation() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", AlarmService.this);
        Type type = new TypeToken<Address>() {
        }.getType();
        // Cleared first, so an address from an earlier run is never reused when nothing is saved
        // now.
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, AlarmService.this);

        } else {
            List<Address> list = Preference.getAddressList(AlarmService.this);
            if (list != null && !(list.size() == 0)) {
                address = list.get(0);
            }
        }
        if (address == null) {
            // With no usable address, any daily weather notification already shown is removed.
            NotificationManagerCompat.from(AlarmService.this).cancel(1100);
        }
        if (address != null) {
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                double latitude = address.getGeometry().getLocation().getLat();
                double longitude = address.getGeometry().getLocation().getLng();
                String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                weatherData = ApplicationModules.getInstance().getWeatherData(AlarmService.this, key);

                // Shows cached data before any network request; if nothing is cached,
                // showNotification posts nothing.
                showNotification();

                // 600000 ms is ten minutes. Data updated 4 minutes ago gives 240000, which is less
                // than 600000, so the method returns without a request.
                if (weatherData != null && ((System.currentTimeMillis() - weatherData.getUpdatedTime()) < 600000)) {
                    DebugLog.loge("\n" +
                            "Use data in DB" +
                            " - Data updated: " + UtilsLib.getDateTime(Long.valueOf(weatherData.getUpdatedTime()), "dd-MM-yyyy HH:mm:ss"));
                    return;

                }
                // Without network, the notification from cached data, possibly stale, is all that
                // is shown.
                if (Utils.isNetworkAvailable(AlarmService.this))
                    new WeatherRequester(RequestType.NOTIFI_WEATHER, this).requestWeather(latitude, longitude, 0L);

            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
                int hour = intent.getExtras().getInt("HOUR_OF_DAY");

                // "HH" gives a 24-hour value from 0 to 23, the range that is compared with the
                // HOUR_OF_DAY extra.
                int currentHour = Integer.parseInt(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "HH"));
                int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "mm"));
                DebugLog.loge("hour: " + hour);
                DebugLog.loge("currentHour: " + currentHour);
                DebugLog.loge("currentMinutes: " + currentMinutes);

                // The flag is today's date in dd/MM/yyyy form, a space and the hour. A stored flag
                // that matches means this hour was already handled today, so repeat alarms in the
                // same hour do nothing.
                String dailyFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
                if (hour == currentHour && !SharedPreference.getString(this,
                        "com.weather.forecast.rain.snow.DAILY_NOTIFICATION_FLAG", "").equals(dailyFlag)) {
                    // The flag is saved before fetching, so a fetch that fails is not retried
                    // within the same hour.
                    SharedPreference.setString(this, "com.weather.forecast.rain.snow.DAILY_NOTIFICATION_FLAG", dailyFlag);

                    fetchWeatherForLocation();
                }
            }
        }
    }

    private void showNotification() {
        Notification notification = null;
        Intent notificationIntent = new Intent(AlarmService.this, FirstActivityScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherData != null) {
            Currently currently = weatherData.getCurrently();
            String summary = currently.getSummary();
            // The stored temperature is treated as Fahrenheit and converted for the default
            // Celsius text; for example 68 becomes 20°C.
            long temperature = Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature()));
            String content = temperature + "°C " + "(" + Utils.getLocalizedSummary(summary, this) + ")";
            // The preference is stored as a string; only "true", in any case, selects Fahrenheit,
            // and a null value gives false.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                content = Math.round(currently.getTemperature()) + "°F " + "(" + Utils.getLocalizedSummary(summary, this) + ")";
            }
            int icon = Utils.getWeatherIconRes(currently.getIcon());
            NotificationManager notificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Notification channels are needed from API 26; creating the same channel id again
            // keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel
                        = new NotificationChannel("DailyNotifyChannel", "DailyNotifyChannel", NotificationManager.IMPORTANCE_LOW);

                builder = new Notification.Builder(this, "DailyNotifyChannel");
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                builder = new Notification.Builder(this);
            }

            notification = builder
                    .setContentIntent(PendingIntent.getActivity(AlarmService.this, 0, notificationIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)))
                    .setContentTitle(formattedAddress)
                    .setContentText(content).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon).build();
            // The fixed id 1100 makes each call replace the previous weather notification, and it
            // is the id cancelled when no address is found.
            notificationManager.notify(1100, notification);

        }


    }


    @Override
    public void onSuccess(RequestType requestType, String response, String extraParam) {

        // Only responses for NOTIFI_WEATHER are handled; other request types are ignored.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            if (fetchTask != null) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an older
                // response cannot overwrite the notification.
                fetchTask.cancel(true);
                fetchTask = null;
            }
            fetchTask = new WeatherFetchTask(this, response);
            fetchTask.execute("");
        }

    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String message) {

    }


    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onCreate() {
        // Going foreground in onCreate and in every onStartCommand keeps the service in the
        // foreground for each delivered start.
        startForeground();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }
}
