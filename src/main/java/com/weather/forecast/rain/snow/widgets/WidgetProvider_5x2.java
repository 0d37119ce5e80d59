/*
 * Shows weather on a two-row home-screen widget for one saved address. updateWidget lets the
 * shared pager pick the address for this widget. A missing address gets a placeholder error
 * layout; otherwise a background task loads the cached weather and hands it back on the main
 * thread to renderWidget. renderWidget fills the clock, date, conditions, temperatures,
 * sunrise/sunset and rain chance, or dashes when there is no data. It also asks for a refresh when
 * data is stale or absent, and wires the next, previous, refresh and configure click actions. The
 * rendered views are pushed to AppWidgetManager.
 */
package com.weather.forecast.rain.snow.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.activities.ConfigScreen;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import widget.BaseWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Layout choice, time format, temperature unit and address count come from the base class. Here
 * the address count hides or shows the paging arrows.
 */
public class WidgetProvider_5x2 extends BaseWidgetProvider {

    /**
     * Holds only the most recently started load; each updateWidget call replaces it without
     * cancelling the earlier task.
     */
    private WeatherLoadTask loadTask = null;

    /**
     * The checks run in order and the first match wins, so a device that passes both the expanded
     * and standard tests gets the note8 layout. If no check matches, the plain 5x2 layout is used.
     */
    public int getLayoutId(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_5x2_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.layout_widget_5x2_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.layout_widget_5x2_hl;
        }
        return R.layout.layout_widget_5x2;
    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address currentAddress, String geoKey, WeatherEntity weather) {
        // Every view is first given device-local defaults for time, date, address and background.
        // When weather is present, those defaults are overwritten with values in the weather's own
        // time zone.
        onViewsReady(views);
        views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        // In 12-hour mode the hour is rewritten as "hh:mm" and the AM/PM marker goes into its own
        // view. In 24-hour mode the marker view stays empty.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        applyLocalClock(views);
        views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.wfr_tv_widget_address_name, currentAddress.getFormatted_address());
        views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
        boolean shouldRefresh = false;
        if (weather != null) {
            // The first daily entry is treated as today and supplies sunrise/sunset. It is also
            // fetched again below for the max/min temperatures.
            DataDay dataDaily = weather.getDaily().getData().get(0);
            int offsetTimeZone = 0;
            try {
                // Starts from the API's hour offset, e.g. "7" becomes 7*60*60*1000 = 25200000 ms;
                // the zone-based branches below overwrite it, so it only survives if the zone
                // lookup throws. If parsing fails the offset stays 0 until the zone sets it.
                offsetTimeZone = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Current-location addresses use the device zone; other addresses use the weather's
            // zone ID. In both cases DST savings are added when that zone is in daylight time, so
            // a zone at raw +1h with DST active gives 3600000 + 3600000 = 7200000 ms. An unknown
            // ID makes TimeZone.getTimeZone return GMT (offset 0). A null ID makes it throw, which
            // keeps the parsed API offset.
            try {
                if (currentAddress.isCurrentAddress) {
                    offsetTimeZone = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) offsetTimeZone += TimeZone.getDefault().getDSTSavings();
                } else {
                    TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                    offsetTimeZone = timeZone.getRawOffset();
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) offsetTimeZone += timeZone.getDSTSavings();
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Replaces the device-zone date set earlier with the date in the weather location's
            // zone.
            views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, weather.getTimezone()));
            // Humidity is a fraction, so 0.63 is scaled and rounded to "63%".
            views.setTextViewText(R.id.wfr_tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0))+"%");
            views.setTextViewText(R.id.wfr_tv_uv_index, Utils.getUvIndexText(context, weather.getCurrently().getUvIndex()));
            views.setTextViewText(R.id.wfr_tv_widget_address_name, currentAddress.getFormatted_address());
            /** Cập nhật thời tiết */
            views.setTextViewText(R.id.wfr_tv_widget_summary, Utils.getLocalizedSummary(weather.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.wfr_iv_widget_summary, getWeatherIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
            // Replaces the default background chosen before the weather was known with one chosen
            // by the current icon.
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(weather.getCurrently().getIcon()));
            /** Cập nhật critical info */
            if (timeFormat.equals("12h")) {
                // Sunrise and sunset are multiplied by 1000L so the conversion to milliseconds
                // runs in long arithmetic. Both times and the clock are then shifted by the offset
                // computed above.
                views.setTextViewText(R.id.wfr_tv_sunrise, DateTimeUtils.formatWithPattern(dataDaily.getSunriseTime() * 1000L, offsetTimeZone, "hh:mm a"));
                views.setTextViewText(R.id.wfr_tv_sunset, DateTimeUtils.formatWithPattern(dataDaily.getSunsetTime() * 1000L, offsetTimeZone, "hh:mm a"));
                views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offsetTimeZone, "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils.formatCurrentTime(offsetTimeZone, "a"));
            } else {
                views.setTextViewText(R.id.wfr_tv_sunrise, DateTimeUtils.formatWithPattern(dataDaily.getSunriseTime() * 1000L, offsetTimeZone, "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_sunset, DateTimeUtils.formatWithPattern(dataDaily.getSunsetTime() * 1000L, offsetTimeZone, "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offsetTimeZone, "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            }
            // Points the on-widget clock at the weather's zone, following the device-local clock
            // applied earlier.
            applyClockZone(views, weather.getTimezone());
            /** Cập nhật nhiệt độ */
            if(temperatureUnit.equals("C")){
                // Each value is rounded, passed through convertFahrenheitToCelsius and rounded
                // again. In the else branch the stored value is only rounded and labelled "F".
                views.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
                views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
            }else {
                views.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
                views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
            }
            // Clears any bitmap left on the background image view by an earlier render.
            views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
            /** Cập nhật probability */
            float probability;
            StringBuilder chanceOfRain = new StringBuilder();
            // The precipitation type is wrapped in parentheses only when it is not empty. The
            // probability always follows after a space, so "0.5" with a type gives "(type) 50%"
            // and without one gives " 50%".
            if (!Utils.isPrecipTypeEmpty(context, weather.getCurrently().getPrecipType())) {
                chanceOfRain.append("(");
                chanceOfRain.append(Utils.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
                chanceOfRain.append(")");
            }
            try {
                chanceOfRain.append(" ");
                // A null probability counts as 0, giving " 0%".
                if (weather.getCurrently().getPrecipProbability() == null) {
                    probability = Float.parseFloat("0");
                    chanceOfRain.append((int) (probability * 100));
                } else {
                    probability = Float.parseFloat(weather.getCurrently().getPrecipProbability());
                    chanceOfRain.append((int) (probability * 100));
                }
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            views.setTextViewText(R.id.wfr_tv_rain_probability, chanceOfRain.toString());
            views.setTextViewText(R.id.wfr_tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            // Data older than ten minutes is reloaded when online
            if (System.currentTimeMillis() - weather.getUpdatedTime() >= 10 * 60 * 1000) {
                // The null third argument matches the other refresh request below. No request is
                // made offline, so stale data stays on screen.
                if (UtilsLib.isNetworkConnect(context)) requestWidgetRefresh(context, currentAddress, null);
            }
        } else {
            // With no cached weather, a refresh is requested only if geoKey is not already listed
            // in appWidgetList and the network is up. The shouldRefresh flag set here later swaps
            // the refresh icon for its animation.
            if (!WidgetAddressStore.appWidgetList.contains(geoKey)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    shouldRefresh = true;
                    requestWidgetRefresh(context, currentAddress, null);
                }
            }
            /** Cập nhật thời tiết */
            views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            /** Cập nhật critical info */
            views.setTextViewText(R.id.wfr_tv_humidity, "--");
            views.setTextViewText(R.id.wfr_tv_uv_index, "--");
            views.setTextViewText(R.id.wfr_tv_wind, "--");
            views.setTextViewText(R.id.wfr_tv_rain_probability, "--");
            views.setTextViewText(R.id.wfr_tv_temp_max, "--");
            views.setTextViewText(R.id.wfr_tv_temp_min, "--");
            views.setTextViewText(R.id.wfr_tv_sunrise, "--");
            views.setTextViewText(R.id.wfr_tv_sunset, "--");

            views.setImageViewResource(R.id.wfr_iv_widget_summary, Utils.getWeatherIconRes(""));
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
            /** Cập nhật nhiệt độ */
            views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
            views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        }
        // Each action PendingIntent carries this widget's id, so a tap on next, previous or
        // refresh is tied to the widget that was tapped.
        PendingIntent pendingNext = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent pendingPrevious = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent pendingRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.wfr_iv_next_widget, pendingNext);
        views.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, pendingPrevious);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, pendingRefresh);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

        // Paging arrows are useless with zero or one address, so both are removed from the layout.
        if (addressCount <= 1) {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
        }

        // A widget with an address binding shows the refresh animation instead of the static
        // refresh icon.
        boolean hasAddressBinding = WidgetAddressStore.hasAddress(appWidgetId);
        if (hasAddressBinding) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // Runs after the binding check so a refresh just requested above always shows the
        // animation, whatever the binding state.
        if (shouldRefresh) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent intent = new Intent(context, ConfigScreen.class);
        // Using the widget id as the action makes each widget's Intent distinct. Without it,
        // PendingIntents sharing request code 0 would match, and FLAG_UPDATE_CURRENT would
        // overwrite one widget's location extra with another's.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingConfig = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, pendingConfig);

        // All view changes take effect only through this push; nothing earlier in the method
        // touches the live widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The pager is created on first use and reused on later updates. The load task reads
        // weather through it as well.
        if (pager == null) pager = new WidgetAddressController();
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address currentAddress = pager.selectAddress(context, position, appWidgetId);

        // These views are built from the selected layout but are used only on the success path;
        // the error path builds its own.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (currentAddress == null) {
            RemoteViews remoteViews = buildErrorViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } else {
            // The weather cache key comes from the address coordinates and is passed through the
            // task to both the weather lookup and renderWidget.
            String geoKey = Utils.getLocationKey(currentAddress.getGeometry().getLocation().getLat(), currentAddress.getGeometry().getLocation().getLng());

            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, currentAddress, geoKey);
            // Returns at once. The widget is drawn later, when the task's onPostExecute runs on
            // the main thread.
            loadTask.execute("");
        }
    }

    /**
     * Always uses the 4x2 layout, with dashes for weather fields, the no-data icon and the
     * device's current date and time.
     */
    public RemoteViews buildErrorViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_4x2);

        views.setTextViewText(R.id.wfr_tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));

        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");

        views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
        views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
        views.setTextViewText(R.id.wfr_tv_widget_summary, "--");

        views.setImageViewResource(R.id.wfr_iv_widget_summary, R.drawable.wt_ic_no_data);

        if (timeFormat.equals("12h")) {
            // Unlike renderWidget, the 12-hour time and its AM/PM marker share one text view here,
            // and the separate marker view stays empty.
            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        applyLocalClock(views);

        Intent intent = new Intent(context, ConfigScreen.class);
        intent.setAction(String.valueOf(appWidgetId));
        // This intent carries the widget id as an extra and omits FLAG_ACTIVITY_CLEAR_TASK. The
        // success-path intent instead carries the formatted address under "KEY_LOCATION_WIDGET".
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingConfig = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, pendingConfig);

        return views;
    }

    /**
     * Keeps every argument that renderWidget needs, so the render can run with the loaded weather
     * once the background lookup finishes.
     */
    private class WeatherLoadTask extends AsyncTask<String, Integer, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address currentAddress;
        private String geoKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address currentAddress, String geoKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.currentAddress = currentAddress;
            this.geoKey = geoKey;
        }

        /**
         * Runs on the worker thread; a null result leads renderWidget into its no-data branch.
         */
        protected WeatherEntity loadWeather(String... args) {
            return pager.getWeather(context, geoKey);
        }

        protected void showWeather(WeatherEntity weather) {
            // Rendering goes through renderSafely on the main thread, with the views and address
            // captured when the task was created.
            renderSafely(context, appWidgetManager, appWidgetId, views, currentAddress, geoKey, weather);
        }

        @Override
        protected WeatherEntity doInBackground(String... args) {
            return loadWeather(args);
        }

        @Override
        protected void onPostExecute(WeatherEntity weather) {
            showWeather(weather);
        }
    }
}
