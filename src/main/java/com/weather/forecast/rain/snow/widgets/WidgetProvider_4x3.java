/*
 * Builds and pushes the views for a three-row home-screen weather widget. updateWidget finds the
 * address stored for a widget id. With no address it pushes a placeholder layout; otherwise it
 * starts a WidgetUpdateTask that loads weather off the main thread and hands the result to
 * renderSafely. renderWidget fills in the clock, date, place name, conditions, temperatures, rain
 * chance and humidity, wires the click intents and sets which controls show, then calls
 * updateAppWidget. Inherited fields such as pager, timeFormat, temperatureUnit and addressCount
 * steer each step.
 */
package com.weather.forecast.rain.snow.widgets;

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
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;
import widget.BaseWidgetProvider;

import java.util.TimeZone;

public class WidgetProvider_4x3 extends BaseWidgetProvider {
    /**
     * Holds the most recently started load; each updateWidget call replaces it.
     */
    private WidgetUpdateTask loadTask = null;

    /**
     * Picks one of four layouts by testing in a fixed order, so the expanded check wins even when
     * a later check would also match; the plain 4x3 layout is the fallback.
     */
    public int getLayoutId(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_4x3_note8;
        } else {
            if (isStandardLayout(context)) {
                return R.layout.layout_widget_4x3_s8;
            } else if
                    (isCompactLayout(context)) {
                return R.layout.layout_widget_4x3_hl;
            } else {
                return R.layout.layout_widget_4x3;
            }
        }

    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews,
                                Address location, String addressKey, WeatherEntity data) {
        // Set only when a first fetch starts for an address that has no data; further down it
        // forces the spinner to show in place of the refresh button.
        boolean loading = false;

        onViewsReady(remoteViews);

        // The device clock is written first so the widget shows a time even when data is null; the
        // data branch below overwrites it with the location's own time.
        remoteViews.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib
                .getDateTime(System.currentTimeMillis(), "HH:mm"));
        remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        // In 12-hour mode the hour uses the hh pattern and the marker text comes from pattern a,
        // such as AM or PM.
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib
                    .getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib
                    .getDateTime(System.currentTimeMillis(), "a"));


        }
        remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, "");

        applyLocalClock(remoteViews);


        // The device's default time zone gives the date until the data branch replaces it with the
        // forecast's time zone.
        remoteViews.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));


        remoteViews.setTextViewText(
                R.id.wfr_tv_widget_address_name,
                location.getFormatted_address());


        // A fixed background is set before any data is read, so the null-data path still has an
        // image if the placeholder below is not applied.
        remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget, R.drawable.wt_partly_cloudy_day_widget_bg);


        if (data != null) {
            int defaultOffsetMs = 0;
            // The offset arrives as hours in text, so "5.5" becomes 5.5 × 60 × 60 × 1000 =
            // 19,800,000 ms. If parsing throws, the error is logged and the offset stays 0.
            try {
                defaultOffsetMs = (int) (Float.parseFloat(data
                        .getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }


            remoteViews.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, data.getTimezone()));

            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                    DateTimeUtils.formatCurrentTime(
                            defaultOffsetMs, "HH:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                        DateTimeUtils.formatCurrentTime(
                                defaultOffsetMs, "hh:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils
                        .formatCurrentTime(defaultOffsetMs, "a"));
            }


            applyClockZone(remoteViews, data.getTimezone());

            remoteViews.setTextViewText(R.id.wfr_tv_widget_address_name,
                    location.getFormatted_address());

            remoteViews.setTextViewText(R.id.wfr_tv_widget_summary,
                    Utils.getLocalizedSummary(data.getCurrently().getSummary(), context));

            remoteViews.setImageViewResource(R.id.wfr_iv_widget_summary,
                    getWeatherIconRes(data.getCurrently().getSummary(), data.getCurrently().getIcon()));

            remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground(data.getCurrently().getIcon()));



            // Values from data are treated as Fahrenheit. For C each one is rounded, converted and
            // rounded again, so 71.6 becomes 72, then about 22.2, then 22. Both branches read
            // entry 0 of the daily list, so that list must hold at least one day.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(data
                        .getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(data
                        .getDaily().getData().get(0).getTemperatureMin())))));
                remoteViews.setTextViewText(
                        R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math
                                .round(data.getCurrently()
                                        .getTemperature())))));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
            } else {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_max, String.valueOf(Math.round(data
                        .getDaily().getData().get(0).getTemperatureMax())));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_min, String.valueOf(Math.round(data
                        .getDaily().getData().get(0).getTemperatureMin())));
                remoteViews.setTextViewText(
                        R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(data.getCurrently()
                                .getTemperature())));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
            }
            // Clears the bitmap background so the resource image set above is the one that shows.
            remoteViews.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
            // Builds text such as "(type) 40%": the bracketed precipitation type appears only when
            // Utils reports it as not empty.
            StringBuilder chanceOfRain = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, data.getCurrently().getPrecipType())) {
                chanceOfRain.append("(");
                chanceOfRain.append(Utils.getPrecipTypeText(context, data.getCurrently().getPrecipType()));
                chanceOfRain.append(")");
            }
            // The probability is a fraction in text, so "0.4" gives 40 after the int cast
            // truncates. A null value counts as "0", and text that does not parse also yields "
            // 0".
            try {
                chanceOfRain.append(" ").append(
                        (int) (Float.parseFloat(data
                                .getCurrently().getPrecipProbability() == null ? "0" : data
                                .getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            remoteViews.setTextViewText(R.id.wfr_tv_widget_chance_of_rain, chanceOfRain.append("%").toString());
            // Humidity is a fraction, so 0.63 × 100.0 rounds to 63 and shows as "63%".
            remoteViews.setTextViewText(R.id.wfr_tv_widget_humidity, String.valueOf(Math.round(data.getCurrently().getHumidity() * 100.0)) + "%");
            // Data older than 10 minutes (600,000 ms) triggers a background refresh while online,
            // but the cached values are still drawn now.
            if ((System.currentTimeMillis() - data
                    .getUpdatedTime()) >= 1000 * 60 * 10 && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, location, null);
            }

            // Both branches notify the list views for this widget id after their content is set.
            bindRemoteAdapters(context, remoteViews, appWidgetId);


            Utils.notifyWidgetListsChanged(context, appWidgetId);
        } else {
            // With no data, a fetch is started only if the address key is not already in the
            // shared widget list and a network is up; a fetch started here also sets loading.
            if (!WidgetAddressStore.appWidgetList.contains(addressKey) && UtilsLib.isNetworkConnect(context)) {
                loading = true;
                requestWidgetRefresh(context, location, null);
            }
            // Placeholders replace the name, summary, icon, background, temperature and unit, so a
            // widget without data shows dashes rather than stale values.
            remoteViews.setTextViewText(
                    R.id.wfr_tv_widget_address_name,
                    "--");
            remoteViews.setTextViewText(R.id.wfr_tv_widget_summary,
                    "--");
            remoteViews.setImageViewResource(R.id.wfr_iv_widget_summary,
                    Utils.getWeatherIconRes(""));
            remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground(""));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature,
                    "");
            remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit,
                    "");

            Utils.notifyWidgetListsChanged(context, appWidgetId);
        }
        Intent intent;
        PendingIntent pendingIntent;
        // Each control gets its own broadcast, told apart by its action string and tied to this
        // widget id through createActionIntent.
        PendingIntent pendingIntentClickNext = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent pendingIntentClickPrevious = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent pendingIntentRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
        PendingIntent pendingIntentHour = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        PendingIntent pendingIntentDaily = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");


        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_next_widget,
                pendingIntentClickNext);
        remoteViews.setOnClickPendingIntent(
                R.id.wfr_iv_previous_widget,
                pendingIntentClickPrevious);
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget,
                pendingIntentRefresh);
        // The hourly and daily lists take templates that their items fill in, rather than one
        // intent per row.
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, pendingIntentHour);
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_daily_list, pendingIntentDaily);
        pendingIntent = createActionIntent(context, 11, "fake");
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, pendingIntent);

        // Previous and next only make sense with two or more addresses to page through, so zero or
        // one hides both.
        if (addressCount <= 1) {
            remoteViews.setViewVisibility(R.id.wfr_iv_next_widget,
                    View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_previous_widget,
                    View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_next_widget,
                    View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_previous_widget,
                    View.VISIBLE);
        }
        // A widget with no stored address shows the refresh button; otherwise the spinner view
        // takes its place.
        if (!WidgetAddressStore.hasAddress(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget,
                    View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation,
                    View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget,
                    View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation,
                    View.VISIBLE);
        }
        // A fetch started above overrides the choice just made, so the user sees loading in
        // progress.
        if (loading) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget,
                    View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation,
                    View.VISIBLE);
        }

        // Tapping the widget opens the config screen
        intent = new Intent(context,
                ConfigScreen.class);
        // Android compares PendingIntents by action, and this one uses request code 0 with
        // FLAG_UPDATE_CURRENT. Using the widget id as the action keeps each widget's intent, and
        // its location extra, separate.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", location.getFormatted_address());
        // CLEAR_TASK together with NEW_TASK starts the config screen in a fresh task each time it
        // is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_ll_widget,
                pendingIntent);


        // Nothing reaches the home screen until this push, so every view change must be made above
        // it.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public Class getWidgetClass() {
        // Reports this provider's concrete class to the shared widget code.
        return WidgetProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        // Gives the number of rows this widget size spans.
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // The address controller is created on first use and reused for later updates on this
        // instance.
        if (pager == null) pager = new WidgetAddressController();

        // The stored position chooses which saved address this widget currently shows.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), getLayoutId(context));
        // A null address means there is nothing to show weather for, so the placeholder layout is
        // pushed at once and no task starts.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, createEmptyViews(context, appWidgetId));
        } else {
            // The key is built from latitude and longitude. The same key is used to load the
            // weather and is passed on as addressKey for the shared-list check in renderWidget.
            String key = Utils.getLocationKey(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // The views and the address travel with the task, so the result is drawn into the
            // layout chosen here.
            loadTask = new WidgetUpdateTask(context, appWidgetManager, appWidgetId, remoteViews, address, key);
            // Load the weather for this widget in the background
            loadTask.execute("");
        }
    }

    /**
     * Builds the placeholder shown when a widget has no address: the current date and time, a
     * default background, and a tap that opens the config screen.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.layout_widget_empty);

        // The day name is followed by the app's own date pattern, for example "EEE, " plus that
        // pattern.
        remoteViews.setTextViewText(R.id.wfr_tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, "
                + Utils.getDateFormatPattern(context)));
        remoteViews.setImageViewResource(R.id.wfr_iv_background_widget_empty, R.drawable.wt_partly_cloudy_day_widget_bg);
        // In 12-hour mode one view holds both the time and the marker through the pattern "hh:mm
        // a".
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib
                    .getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib
                    .getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intentOpenActivity = new Intent(context,
                ConfigScreen.class);
        intentOpenActivity.setAction(String.valueOf(appWidgetId));
        // Unlike the main layout's intent, this one carries the widget id as an extra for the
        // config screen to read.
        intentOpenActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // This intent has no CLEAR_TASK flag, so an existing task can be brought to the front
        // instead of being rebuilt.
        intentOpenActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intentOpenActivity, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        remoteViews.setOnClickPendingIntent(R.id.wfr_ll_widget_empty,
                pendingIntent);
        return remoteViews;
    }

    /**
     * Loads weather for one widget and address on a worker thread, then draws the result on the
     * main thread. It keeps the Context and views for its whole run.
     */
    private class WidgetUpdateTask extends AsyncTask<String, Integer, WeatherEntity> {
        private Context context;

        private AppWidgetManager appWidgetManager;

        private int appWidgetId;

        private RemoteViews remoteViews;

        private Address address;

        private String key;

        public WidgetUpdateTask(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, RemoteViews remoteViews, Address address, String key) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.remoteViews = remoteViews;
            this.address = address;
            this.key = key;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs off the main thread, so the lookup through pager does not block the UI; it may
            // return null when no weather is known for the key.
            return pager.getWeather(context, key);
        }

        @Override
        protected void onPostExecute(WeatherEntity data) {
            // Runs on the main thread, which RemoteViews updates and the widget push expect. The
            // result, even if null, goes to renderSafely with the same widget id, views, address
            // and key.
            renderSafely(context, appWidgetManager, appWidgetId, remoteViews, address, key, data);
        }
    }
}
