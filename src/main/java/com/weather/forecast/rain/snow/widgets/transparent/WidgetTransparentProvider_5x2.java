/*
 * Runs an Android home-screen widget that shows current weather for one selected address in a
 * five-by-two transparent layout. updateWidget looks up the widget's address through the shared
 * pager controller and WidgetAddressStore. It then either pushes a "location not found" view or
 * starts a RenderTask. That task loads a WeatherEntity off the main thread and passes it to the
 * base class's renderSafely. renderWidget fills every text, icon, clock and click target and
 * always ends by pushing the views with updateAppWidget. The pager field is created lazily in
 * updateWidget and read later by the task, so updateWidget must run before any task uses it.
 */
package com.weather.forecast.rain.snow.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.activities.ConfigScreen;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;
import widget.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {

    /**
     * Holds the most recently started load; each updateWidget call that finds an address replaces
     * it with a new task.
     */
    private RenderTask loadTask = null;

    /**
     * The three base-class checks run in a fixed order and the first true one wins, so expanded
     * beats standard, which beats compact; if none match, the plain layout is used.
     */
    public int getLayoutResource(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_transparent_5x2_note8;
        }
        if (isStandardLayout(context)) {
            return R.layout.layout_widget_transparent_5x2_s8;
        }
        if (isCompactLayout(context)) {
            return R.layout.layout_widget_transparent_5x2_hl;
        }
        return R.layout.layout_widget_transparent_5x2;
    }

    /**
     * Fills the views in one of two ways: with live values when weatherEntity is present, or with
     * "--" placeholders and an optional refresh request when it is null. Click targets and
     * refresh-icon visibility are set after either branch, and the method finishes by pushing the
     * views to the widget.
     */
    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String keyLocation, WeatherEntity weatherEntity) {
        String currentDateText;
        int utc;
        int utcTimeZone;
        boolean isUpdateNow = false;

        onViewsReady(views);

        views.setTextViewText(R.id.wfr_tv_address_name, address.getFormatted_address());
        views.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
        if (weatherEntity != null) {
            // Starts at 0 ms, so if parsing the reported offset fails and the time-zone block
            // below also fails, the clock is formatted at UTC.
            utcTimeZone = 0;
            // The offset string is taken as hours, for example "5.5" gives 5.5 * 3600 * 1000 =
            // 19,800,000 ms.
            try {
                // The reported offset is replaced by the device or location time zone offset, including daylight saving
                utcTimeZone = (int) ((Float.parseFloat(weatherEntity.getOffset()) * 60 * 60) * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            try {
                // For the device's own location, the offset is the default zone's raw offset plus
                // DST savings when the current instant falls in daylight time, for example
                // -18,000,000 + 3,600,000 = -14,400,000 ms for UTC-5 in summer.
                if (address.isCurrentAddress) {
                    int utcDefault = (TimeZone.getDefault().getRawOffset());
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        utcDefault += TimeZone.getDefault().getDSTSavings();
                    }
                    if (utcTimeZone != utcDefault) {
                        utcTimeZone = utcDefault;
                    }
                } else {
                    // For other addresses, the zone comes from the weather data's time-zone ID.
                    // Any exception here is only logged and leaves the offset parsed above.
                    TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    utc = (tz.getRawOffset());
                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        utc += tz.getDSTSavings();
                    }
                    if (utcTimeZone != utc) {
                        utcTimeZone = utc;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            currentDateText = weatherEntity.getTimezone();

            views.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, currentDateText));

            views.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently()
                    .getSummary(), context));

            // Humidity is a fraction, so 0.634 becomes 63 and is shown as "63%".
            views.setTextViewText(R.id.wfr_tv_humidity,
                    String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100))
                            + "%");
            views.setTextViewText(R.id.wfr_tv_uv_index,
                    Utils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));

            views.setImageViewResource(R.id.wfr_iv_summary,
                    getWeatherIconRes(weatherEntity.getCurrently().getSummary(),
                            weatherEntity.getCurrently().getIcon()));

            views.setImageViewResource(R.id.wfr_iv_moon_phases,
                    Utils.getMoonPhaseIcon(Double
                            .parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));


            // Temperatures arrive in Fahrenheit and are rounded before conversion. For example,
            // 71.6 becomes 72, and the Celsius result is rounded again for display.
            if (temperatureUnit.equals("C")) {
                views.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Utils
                                .convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())
                                ))));
                views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math
                        .round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math
                        .round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                // The inner round returns a long, which is widened to float for the outer round,
                // so the shown number is the same as the inner rounding.
                views.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math
                        .round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math
                        .round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Both branches use the offset computed above. "12h" splits the time and the AM/PM
            // marker into two views, while any other setting shows 24-hour time and blanks the
            // marker.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(utcTimeZone, "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, DateTimeUtils.formatCurrentTime(utcTimeZone, "a"));
            } else {
                views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(utcTimeZone, "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, "");
            }
            applyClockZone(views,weatherEntity.getTimezone());

            // Builds text such as "(type) 50%", or " 50%" when no precipitation type applies. A
            // probability of "0.5" gives (int)(0.5 * 100) = 50, and a null probability is treated
            // as "0".
            StringBuilder sb = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                sb.append("(");
                sb.append(Utils.getPrecipTypeText(context,
                        weatherEntity.getCurrently().getPrecipType()));
                sb.append(")");
            }
            // The space is appended before parsing, so a non-numeric probability yields "  0%"
            // with two spaces after any type text.
            try {
                sb.append(" ");
                sb.append((int) (Float
                        .parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0"
                                : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            views.setTextViewText(R.id.wfr_tv_rain_probability, sb.toString());

            views.setTextViewText(R.id.wfr_tv_wind,
                    formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            // 600000 ms is ten minutes. Stale cached data is still shown, and a background refresh
            // is requested only when the network is reachable.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 600000
                    && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address, null);
            }
        } else {
            // With no data, a refresh is requested only when this location key is not already in
            // appWidgetList and the network is up. isUpdateNow then forces the animated refresh
            // icon further down.
            if (!WidgetAddressStore.appWidgetList.contains(keyLocation)
                    && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address, null);
                isUpdateNow = true;
            } else {
                isUpdateNow = false;
            }

            views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            views.setTextViewText(R.id.wfr_tv_summary, "--");
            views.setTextViewText(R.id.wfr_tv_temp, "--");
            views.setTextViewText(R.id.wfr_tv_temp_max, "--");
            views.setTextViewText(R.id.wfr_tv_temp_min, "--");
            views.setTextViewText(R.id.wfr_tv_wind, "--");
            views.setTextViewText(R.id.wfr_tv_rain_probability, "--");

            views.setTextViewText(R.id.wfr_tv_humidity, "--");
            views.setTextViewText(R.id.wfr_tv_uv_index, "--");
            views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.weather_49);

            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, "");
            }
            applyLocalClock(views);
        }

        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH"));

        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
        // Exactly one of the two refresh icons is visible: the animated one when the store has an
        // address for this widget id, otherwise the static button.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // Applied last, so a refresh just started in the no-data branch shows the animation even
        // when the store has no address for this widget.
        if (isUpdateNow) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }
        // Setting the action to the widget id keeps each widget's PendingIntent distinct even
        // though all use request code 0. This works because intent matching compares actions, and
        // FLAG_UPDATE_CURRENT then refreshes the extras.
        Intent intent = new Intent(context, ConfigScreen.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        views.setOnClickPendingIntent(R.id.wfr_rl_widget,
                PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class getWidgetClass() {
        // Reports this provider class itself as the widget class.
        return WidgetTransparentProvider_5x2.class;
    }

    /**
     * Two rows, matching the two-row layouts chosen in getLayoutResource.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Resolves the widget's stored position to an address. A missing address gets the not-found
     * view synchronously, while a found one is rendered asynchronously by a new RenderTask.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on first use and then reused by every later call and by
        // RenderTask.doInBackground.
        if (this.pager == null) {
            this.pager = new WidgetAddressController();
        }
        final int currentPos = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        final Address address = this.pager.selectAddress(context, currentPos, appWidgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutResource(context));
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildNotFoundViews(context, appWidgetId));
            return;
        } else {
            // The key is derived from latitude and longitude. It serves as both the weather lookup
            // key in the task and the appWidgetList membership check in renderWidget.
            String keyLocation = Utils.getLocationKey(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()
            );

            loadTask = new RenderTask(context,
                    appWidgetManager,
                    appWidgetId,
                    views,
                    address,
                    keyLocation
            );

            // The string argument is ignored by doInBackground; all inputs travel through the
            // constructor.
            loadTask.execute("");
        }

    }

    /**
     * Builds placeholder views and returns them without pushing, so the caller must call
     * updateAppWidget. Its tap opens ConfigScreen with the widget id as an extra rather than a
     * location, and without FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutResource(context));

        views.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));
        views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.wfr_tv_summary, "--");
        views.setTextViewText(R.id.wfr_tv_temp, "--");
        views.setTextViewText(R.id.wfr_tv_temp_max, "--");
        views.setTextViewText(R.id.wfr_tv_temp_min, "--");
        views.setTextViewText(R.id.wfr_tv_wind, "--");
        views.setTextViewText(R.id.wfr_tv_rain_probability, "--");

        views.setTextViewText(R.id.wfr_tv_humidity, "--");
        views.setTextViewText(R.id.wfr_tv_uv_index, "--");
        views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.weather_49);

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, "");
        }
        applyLocalClock(views);

        Intent configIntent = new Intent(context, ConfigScreen.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        views.setOnClickPendingIntent(R.id.wfr_rl_widget,
                PendingIntent.getActivity(context, 0, configIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        return views;
    }

    /**
     * Captures everything renderWidget needs at construction time. It then loads weather on a
     * worker thread and renders on the main thread in onPostExecute, as AsyncTask requires for the
     * UI-side step.
     */
    private class RenderTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private AppWidgetManager manager;
        /**
         * Holds the appWidgetId passed from updateWidget.
         */
        private int index;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public RenderTask(Context context, AppWidgetManager manager, int index, RemoteViews views, Address address, String key) {
            this.context = context;
            this.manager = manager;
            this.index = index;
            this.views = views;
            this.address = address;
            this.locationKey = key;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Reads the outer pager field when the task runs, not when it is created. A null
            // result is passed unchanged to renderSafely.
            return pager.getWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            renderSafely(context, manager, index, views, address, locationKey, weatherEntity);
        }
    }

}
