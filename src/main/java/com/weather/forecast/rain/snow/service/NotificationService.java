/*
 * Keeps an ongoing weather notification (id 1122) up to date for the first saved address, from an
 * IntentService that passes id 112244 to NotificationScheduler.startForegroundNotification on
 * create and on each start. Each intent is handled on the worker thread: a close request turns the
 * feature off, and anything else goes through updateWeather. updateWeather first redraws the last
 * saved data with a refresh spinner, then either uses cached weather younger than ten minutes or
 * requests fresh data. A network reply is parsed by FetchWeatherTask, turned into a
 * NotifyWeatherData by buildNotifyData, drawn by showNotification and saved for the next start.
 * While the request is open, waitForTask blocks the worker thread on this object's monitor until
 * signalTaskDone runs or ten seconds pass.
 */
package com.weather.forecast.rain.snow.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import weather.data.RequestType;
import weather.data.WeatherCallback;
import weather.data.WeatherRequester;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Replaced by updateWeather with the first saved address, or null; read later by
     * FetchWeatherTask for the cache key and by buildNotifyData for the label.
     */
    private Address address = new Address();
    private volatile boolean loading = false;
    private String addressText;
    private WeatherEntity currentWeather;
    /**
     * At most one parse task is tracked; onSuccess cancels the previous one before starting a new
     * one.
     */
    private FetchWeatherTask weatherTask;
    private PreferenceHelper preferences = new PreferenceHelper();
    private boolean started = false;

    public NotificationService() {
        // The name labels the IntentService worker thread, on which intents are handled one at a
        // time.
        super("NotificationService");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error only clears the loading flag; the notification is left as it is.
        loading = false;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        // Only replies to the notification's own request type are parsed; other types only clear
        // the loading flag.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            // Parsing and the database write run in AsyncTask.doInBackground rather than in this
            // callback.
            weatherTask = new FetchWeatherTask(this, response);
            weatherTask.execute("");
        }
        loading = false;
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        // Redraws the last saved data without the spinner and wakes waitForTask, so a failed
        // request ends the wait early instead of after the ten-second timeout.
        loading = false;
        showNotification(notifyData, false);
        signalTaskDone();
    }

    /**
     * Called from both onCreate and onStartCommand, so every start passes id 112244 to the
     * scheduler before the intent is queued.
     */
    private void startForegroundNotify() {
        NotificationScheduler.startForegroundNotification(this, 112244);
    }

    /**
     * Reads the layout direction of the current configuration; buildNotifyData uses it to put the
     * percent sign before the humidity number in right-to-left layouts.
     */
    public boolean isRtl() {
        int direction = getResources().getConfiguration().getLayoutDirection();
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    public void showNotification(NotifyWeatherData weatherData, boolean refresh) {
        // When the ongoing setting is off, the notification is removed and nothing is built, so
        // callers can call this without checking the setting themselves.
        boolean ongoingEnabled = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (!ongoingEnabled) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        // The same data fills two layouts: the collapsed view and the expanded view.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_layout_notification2_small);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification2_big);
        // With no saved data yet, dashes stand in for every text field.
        if (weatherData == null) {
            String time = "--:--";
            String temp = "--";
            String addressName = "---";
            String summary = "---";

            views.setTextViewText(R.id.wfr_tv_time_system, time);
            views.setTextViewText(R.id.wfr_tv_temperature, temp);
            views.setTextViewText(R.id.wfr_tv_summary, summary);
            views.setTextViewText(R.id.wfr_tv_address_second, addressName);
            views.setImageViewResource(R.id.wfr_iv_large_weather, Utils.getWeatherIconRes(null, null));

            bigViews.setTextViewText(R.id.wfr_tv_time_system, time);
            bigViews.setTextViewText(R.id.wfr_tv_temperature, temp);
            bigViews.setTextViewText(R.id.wfr_tv_summary, summary);
            bigViews.setTextViewText(R.id.wfr_tv_address_second, addressName);
            bigViews.setImageViewResource(R.id.wfr_iv_large_weather, Utils.getWeatherIconRes(null, null));

        } else {
            int imageIconId = Utils.getWeatherIconRes(weatherData.getIcon(), weatherData.getSummary());
            views.setImageViewResource(R.id.wfr_iv_large_weather, imageIconId);
            views.setTextViewText(R.id.wfr_tv_time_system, weatherData.getTime());
            // On Android 12 (API 31) and later the collapsed view drops the temperature text and
            // its spacer; the expanded view below still shows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setViewVisibility(R.id.wfr_tv_temperature, View.GONE);
                views.setViewVisibility(R.id.wfr_tv_space1, View.GONE);
            } else {
                views.setTextViewText(R.id.wfr_tv_temperature, weatherData.getTemperatureText());
            }
            views.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherData.getIcon(), this));
            views.setTextViewText(R.id.wfr_tv_address_second, weatherData.getAddress());

            bigViews.setImageViewResource(R.id.wfr_iv_large_weather, imageIconId);
            bigViews.setTextViewText(R.id.wfr_tv_time_system, weatherData.getTime());
            bigViews.setTextViewText(R.id.wfr_tv_temperature, weatherData.getTemperatureText());
            bigViews.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherData.getIcon(), this));
            bigViews.setTextViewText(R.id.wfr_tv_address_second, weatherData.getAddress());
        }
        // refresh=true swaps the refresh button for its animation view while a fetch is in flight;
        // every final redraw passes false to swap back.
        if (refresh) {
            views.setViewVisibility(R.id.wfr_iv_refresh, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_animation, View.VISIBLE);

            bigViews.setViewVisibility(R.id.wfr_iv_refresh, View.GONE);
            bigViews.setViewVisibility(R.id.wfr_iv_refresh_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_animation, View.GONE);

            bigViews.setViewVisibility(R.id.wfr_iv_refresh, View.VISIBLE);
            bigViews.setViewVisibility(R.id.wfr_iv_refresh_animation, View.GONE);
        }
        // Tapping refresh restarts this service with an intent that has no close extra, which
        // onHandleIntent routes to updateWeather.
        Intent serviceIntent = new Intent(this, NotificationService.class);
        PendingIntent pendingIntentAction = PendingIntent.getService(this, 1, serviceIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh, pendingIntentAction);
        bigViews.setOnClickPendingIntent(R.id.wfr_iv_refresh, pendingIntentAction);

        // Request codes 1, 2 and 3 keep the refresh, close and open-app PendingIntents apart; the
        // refresh and close intents differ only in extras, which intent matching ignores, so with
        // equal codes FLAG_CANCEL_CURRENT would replace one with the other.
        final PendingIntent closeNotification = PendingIntent.getService(this, 2, new Intent(this, NotificationService.class).putExtra("PARAM_ACTION_CLOSE_NOTIFICATION", true),
                Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_iv_close, closeNotification);
        bigViews.setOnClickPendingIntent(R.id.wfr_iv_close, closeNotification);

        Intent appIntent = new Intent(this, FirstActivityScreen.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens FirstActivityScreen, bringing an existing instance forward and clearing the
        // activities above it.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 3, appIntent, Utils.getPendingIntentFlags(0));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating one again with an existing id
        // keeps the user's settings for it. Low importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("OngoingNotifyChannel",
                    "OngoingNotifyChannel", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "OngoingNotifyChannel");
        builder.setColor(Color.WHITE);
        // The small icon is a level-list drawable whose level encodes the temperature; with no
        // data, level 0 of the Celsius icon is used.
        if (weatherData == null) {
            builder.setSmallIcon(R.drawable.wt_temp_image_c, 0);
        } else if (weatherData.isFahrenheit()) {
            setIconLevel(builder, R.drawable.wt_temp_image_f, weatherData.getTemperature());
        } else {
            setIconLevel(builder, R.drawable.wt_temp_image_c, weatherData.getTemperature());
        }
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        builder.setCustomContentView(views);
        builder.setCustomBigContentView(bigViews);
        // Repeated updates under the same id do not alert again.
        builder.setOnlyAlertOnce(true);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR is added after build, so clearing all notifications leaves this one; it
        // goes away through cancel(1122), as when the setting is off or no address is saved.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1122, notification);
    }

    /**
     * Sets the small icon to the given drawable at the given level; for example, -5 °C arrives
     * here as level 65 from buildNotifyData.
     */
    private void setIconLevel(NotificationCompat.Builder builder, int id, int temp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // resolve the level to a bitmap, the small icon no longer honours drawable levels here
            LevelListDrawable drawable = (LevelListDrawable) getDrawable(id);
            // The resource is cast to LevelListDrawable; getCurrent returns the child that
            // setLevel selected.
            drawable.setLevel(temp);
            Drawable current = drawable.getCurrent();
            if (current instanceof BitmapDrawable) {
                builder.setSmallIcon(IconCompat.createWithBitmap(((BitmapDrawable) current).getBitmap()));
            } else {
                // If the selected child is not a bitmap, the level-based icon is used, as on older
                // versions.
                builder.setSmallIcon(id, temp);
            }
        } else {
            builder.setSmallIcon(id, temp);
        }
    }

    public void updateWeather() {
        // Reset first, so an address from an earlier intent is not reused when the list is now
        // empty.
        address = null;
        List<Address> addressList = ApplicationModules.getAddressList(this);
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }
        if (address == null) {
            // With no saved address there is nothing to show, so the ongoing notification is
            // removed.
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            // The last persisted data is shown at once with the spinner and kept in notifyData as
            // the fallback for the failure and timeout paths.
            notifyData = PreferenceHelper.getNotifyWeatherData(this);
            showNotification(notifyData, true);
            addressText = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // The cache key is latitude and longitude joined by a comma, e.g. 10.5 and 106.25 give
            // "10.5,106.25"; FetchWeatherTask saves under the same form of key.
            String locationId = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            currentWeather = ApplicationModules.getInstance().getWeatherData(this, locationId);
            if (currentWeather != null) {
                long cacheAge = System.currentTimeMillis() - currentWeather.getUpdatedTime();
                // 10 * 60 * 1000 = 600000 ms, so data saved less than ten minutes ago is redrawn
                // with no network request and no waiting.
                if (cacheAge < 10 * 60 * 1000) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(currentWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    updateNotificationData(currentWeather);
                    return;
                }
            }
            // Reset before the request is sent, so a reply that lands before waitForTask runs
            // still counts as done and the wait is skipped.
            taskDone = false;
            WeatherRequester helper = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
            helper.requestWeather(lat, lng, -1);
            loading = true;
            // IntentService stops itself once onHandleIntent returns and no intents remain;
            // blocking here keeps it alive until the reply is handled or ten seconds pass.
            waitForTask();
        }
    }

    @Override
    public void onCreate() {
        startForegroundNotify();
        super.onCreate();
        started = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the presence of the close extra is checked, not its value.
        if (intent != null && intent.hasExtra("PARAM_ACTION_CLOSE_NOTIFICATION")) {
            // With the setting off, any later showNotification call cancels instead of redrawing.
            preferences.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, this);
            NotificationScheduler.stopForegroundNotification(this);
            Intent closeBroadcast = new Intent("com.weather.forecast.rain.snow.close.notification");
            // Setting the package limits the close broadcast to receivers in this app.
            closeBroadcast.setPackage(getPackageName());
            sendBroadcast(closeBroadcast);
            return;
        }
        updateWeather();
    }

    /**
     * Shared between the worker thread and the callback and parse threads; it is read and written
     * only under this object's monitor.
     */
    private boolean taskDone;
    private NotifyWeatherData notifyData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotify();
        return super.onStartCommand(intent, flags, startId);
    }

    private void signalTaskDone() {
        // Setting the flag and notifying under the same lock that waitForTask holds means the
        // waiter cannot miss the signal between its check and its wait.
        synchronized (this) {
            taskDone = true;
            notify();
        }
    }

    // blocks the worker thread until the request finishes or the timeout passes
    private void waitForTask() {
        synchronized (this) {
            if (!taskDone) {
                Log.d("weather", "status notify wait task complete");
                try {
                    // wait releases the monitor so signalTaskDone can enter and wake it; 10000 ms
                    // is the upper bound.
                    wait(10000L);
                } catch (InterruptedException ex) {
                    Log.d("weather", "interrupted while wait task complete");
                }
                Log.d("weather", "is finish: " + taskDone);
                // After a timeout or interrupt, the saved data is redrawn without the spinner so
                // the refresh animation does not stay on.
                if (!taskDone) {
                    showNotification(notifyData, false);
                }
            }
        }
    }

    /**
     * Parses one network reply, saves it and redraws; doInBackground calls signalTaskDone on both
     * the parsed and the unparsed path, so the waiting worker is released either way.
     */
    private class FetchWeatherTask extends AsyncTask<String, Void, Boolean> {
        private String response;
        private Context context;
        private WeatherEntity weatherEntity = null;

        FetchWeatherTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            this.weatherEntity = Utils.parseWeatherEntity(response);
            if (this.weatherEntity == null) {
                // A response that does not parse leaves the notification on the last saved data.
                showNotification(notifyData, false);
            } else {
                this.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    this.weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // A failure to build the key or to save is only logged; the notification is
                    // still updated below.
                    try {
                        String locationId = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(this.context, locationId, this.weatherEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                updateNotificationData(weatherEntity);
            }
            signalTaskDone();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onFetchResult(aBoolean);
        }

        protected void onFetchResult(Boolean aBoolean) {

        }
    }

    /**
     * Builds the display data, draws it and persists it, so the next start can show it at once
     * before fetching.
     */
    private void updateNotificationData(WeatherEntity weatherEntity) {
        NotifyWeatherData weatherData = buildNotifyData(weatherEntity);
        showNotification(weatherData, false);
        PreferenceHelper.saveNotifyWeatherData(this, weatherData);
    }

    /**
     * The entity's temperature is taken as Fahrenheit: it is rounded as is for the °F text and
     * converted first for °C, e.g. 41.0 gives 41 or, converted, 5, each followed by ° and the unit
     * string.
     */
    private NotifyWeatherData buildNotifyData(WeatherEntity weatherEntity) {
        NotifyWeatherData weatherData = new NotifyWeatherData();
        Currently currently = weatherEntity.getCurrently();
        int rawTemp;
        String temperature;
        boolean fahrenheit = Utils.isFahrenheit(this);
        // negative temperatures are moved to icon levels above the positive range
        if (fahrenheit) {
            String text = "°" + getString(R.string.wfr_F);
            rawTemp = (int) Math.round(currently.getTemperature());
            temperature = rawTemp + text;
            // Only the icon level changes; the text keeps the minus sign. Example: -1 becomes
            // level 141 and -130 becomes 270, while values below -130 stay negative.
            if (-130 <= rawTemp && rawTemp <= -1) {
                rawTemp = 140 - rawTemp;
            }
        } else {
            String text = "°" + getString(R.string.wfr_C);
            rawTemp = (int) Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature()));
            temperature = rawTemp + text;
            // Example: -5 becomes level 65 and -60 becomes 120; values below -60 stay negative.
            if (-60 <= rawTemp && rawTemp <= -1) {
                rawTemp = 60 - rawTemp;
            }
        }
        weatherData.setTemperature(rawTemp);
        weatherData.setFahrenheit(fahrenheit);
        weatherData.setTemperatureText(temperature);
        if (address != null) {
            weatherData.setAddress(address.getFormatted_address());
        }
        weatherData.setSummary(currently.getIcon());
        // The clock text uses an offset derived from the weather entity, in 12- or 24-hour form as
        // Utils.is12HourFormat decides.
        int offsetMillis = DateTimeUtils.getOffsetMillis(weatherEntity);
        String time = Utils.is12HourFormat(this) ? DateTimeUtils.formatCurrentTime(offsetMillis, "hh:mm a") :
                DateTimeUtils.formatCurrentTime(offsetMillis, "HH:mm");
        weatherData.setTime(time);
        if (isRtl()) {
            // Humidity is multiplied by 100 and rounded, e.g. 0.45 gives "45%", or "%45" in
            // right-to-left layouts.
            weatherData.setHumidity("%" + Math.round(currently.getHumidity() * 100d));
        } else {
            weatherData.setHumidity(Math.round(currently.getHumidity() * 100d) + "%");
        }
        weatherData.setIcon(currently.getSummary());
        return weatherData;
    }
}
