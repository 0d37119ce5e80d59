/*
 * Draws the 4x4 weather widget, one app widget id at a time. updateWidget asks a lazily created
 * WidgetAddressController for the address at the widget's stored position. With no address it
 * pushes the empty layout. Otherwise it starts a FetchWeatherTask, which loads weather on a
 * background thread and passes the result to renderSafely on the main thread. renderWidget fills
 * in the clock, date, place, current conditions, temperatures, precipitation and humidity, wires
 * the navigation, refresh, list and configure clicks, and pushes the views with updateAppWidget.
 */
package com.weather.forecast.rain.snow.widgets.hourly;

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

import java.util.TimeZone;

import widget.BaseWidgetProvider;

public class WidgetProvider_4x4 extends BaseWidgetProvider {

    /**
     * Holds only the most recently started task; each updateWidget call that has an address
     * replaces it and does not touch an earlier task.
     */
    private FetchWeatherTask fetchTask = null;

    /**
     * Tests the base-class checks in order: expanded, then standard, then compact. The first check
     * that holds picks the layout, and the plain 4x4 layout is used when none does.
     */
    public int getLayoutId(Context context) {

        int layoutId;
        if (isExpandedLayout(context)) {
            layoutId = R.layout.layout_widget_4x4_note8;
        } else if (isStandardLayout(context)) {
            layoutId = R.layout.layout_widget_4x4_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.layout_widget_4x4_hl;
        } else {
            layoutId = R.layout.layout_widget_4x4;
        }
        return layoutId;
    }


    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                RemoteViews remoteViews, Address address,
                                String savedLocationName, WeatherEntity weatherEntity) {
        // The first block fills in values from the device clock and time zone and a default
        // background, so the widget shows something even when weatherEntity is null; the weather
        // branch below overwrites them with the location's time.
        onViewsReady(remoteViews);
        remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        // In 12h mode the hour view gets hh:mm and the AM/PM marker goes to its own view; in 24h
        // mode that view stays empty.
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        applyLocalClock(remoteViews);
        remoteViews.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
        remoteViews.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
        remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget,
                R.drawable.wt_partly_cloudy_day_widget_bg);

        boolean fetchingInProgress = false;

        // Every value from here on comes from weatherEntity, and getCurrently and getDaily are
        // dereferenced without null checks, so the entity needs both.
        if (weatherEntity != null) {
            int timeOffset = 0;
            // getOffset is read as hours, possibly fractional: "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000 ms. A null or unparsable value is logged and the offset stays 0.
            try {
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            remoteViews.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(
                    context, weatherEntity.getTimezone()));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                    DateTimeUtils.formatCurrentTime(timeOffset, "HH:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_hour,
                        DateTimeUtils.formatCurrentTime(timeOffset, "hh:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_hour_type,
                        DateTimeUtils.formatCurrentTime(timeOffset, "a"));
            }
            // The date label and applyClockZone both use the entity's timezone, replacing the
            // device zone used above.
            applyClockZone(remoteViews, weatherEntity.getTimezone());
            remoteViews.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.wfr_tv_widget_summary,
                    Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            remoteViews.setImageViewResource(R.id.wfr_iv_widget_summary,
                    getWeatherIconRes(weatherEntity.getCurrently().getSummary(),
                            weatherEntity.getCurrently().getIcon()));
            remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
            // Celsius values are rounded twice: the Fahrenheit reading is rounded before
            // conversion and the result is rounded again, so 71.6 is converted as 72. Max and min
            // come from the first daily entry, and get(0) throws if the daily list is empty.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_max,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_min,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));

                remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
            } else {
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_max,
                        String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature_min,
                        String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
            }

            // Clears any bitmap set earlier on this image view.
            remoteViews.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
            // The label is an optional "(type)", then a space, then the truncated whole percent:
            // with a type and probability "0.5" it reads "(type) 50%", and with no type " 50%". A
            // null probability counts as "0", an unparsable one shows " 0%", and "0.999" truncates
            // to 99.
            StringBuilder chance = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                chance.append("(").append(Utils.getPrecipTypeText(context,
                        weatherEntity.getCurrently().getPrecipType())).append(")");
            }
            try {
                chance.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chance.append(" 0");
            }
            chance.append("%");
            remoteViews.setTextViewText(R.id.wfr_tv_widget_chance_of_rain, chance.toString());
            // Humidity is a fraction, so 0.62 becomes "62%".
            remoteViews.setTextViewText(R.id.wfr_tv_widget_humidity,
                    String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            // Refresh data older than ten minutes when online
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 10 * 60 * 1000
                    && UtilsLib.isNetworkConnect(context)) {
                // The stale data is still drawn and pushed below; this refresh request does not
                // stop the current render.
                requestWidgetRefresh(context, address, null);
            }
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            Utils.notifyWidgetListsChanged(context, appWidgetId);

        } else {
            // With no weather, a refresh is requested only when savedLocationName is absent from
            // WidgetAddressStore.appWidgetList and the device is online; fetchingInProgress
            // records this so the spinner is forced on further down.
            if (!WidgetAddressStore.appWidgetList.contains(savedLocationName)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                    fetchingInProgress = true;
                }
            }
            remoteViews.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            remoteViews.setImageViewResource(R.id.wfr_iv_widget_summary, Utils.getWeatherIconRes(""));
            remoteViews.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground(""));
            remoteViews.setTextViewText(R.id.wfr_tv_widget_temperature, "");
            remoteViews.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
            Utils.notifyWidgetListsChanged(context, appWidgetId);
        }
        // Next, previous and refresh get whole-view click intents. The hourly and daily actions
        // become templates that each list row fills in with its own data. All of them are built by
        // createActionIntent for this widget id.
        PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId,
                "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId,
                "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId,
                "com.weather.forecast.rain.snowWIDGET_REFRESH");

        PendingIntent hourlyAdapterIntent = createActionIntent(context,
                appWidgetId, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        PendingIntent dailyAdapterIntent = createActionIntent(context,
                appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");

        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, refreshPendingIntent);
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, hourlyAdapterIntent);
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_daily_list, dailyAdapterIntent);

        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation,
                createActionIntent(context, 11, "fake"));

        // The arrows show only when addressCount is above 1; with zero or one address there is
        // nothing to page to.
        if (addressCount <= 1) {
            remoteViews.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
        }

        // The refresh icon and the spinner are never visible together: hasAddress for this widget
        // id shows the spinner, otherwise the icon shows.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }
        // A refresh started in this call overrides the choice above, so the spinner shows even
        // when hasAddress was false.
        if (fetchingInProgress) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }
        // The widget id is set as the action because PendingIntents that differ only in extras
        // count as equal. With request code 0, every widget would otherwise share one intent, and
        // FLAG_UPDATE_CURRENT would overwrite the location extra.
        Intent intent = new Intent(context, ConfigScreen.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, intent,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_ll_widget, activityPendingIntent);

        // Nothing set on remoteViews above reaches the screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }


    /**
     * Runs on each update for one widget id. The RemoteViews are created up front but used only
     * when an address exists; with none, the layout from buildEmptyViews is pushed at once.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager
            appWidgetManager, int widgetId) {
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        int pos = WidgetAddressStore.getAddressPosition(context, widgetId);

        Address address = pager.selectAddress(context, pos, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                getLayoutId(context));
        if (address == null) {
            appWidgetManager.updateAppWidget(widgetId, buildEmptyViews(context, widgetId));
        } else {
            // The weather lookup key is built from the address's latitude and longitude and later
            // reaches renderWidget as savedLocationName.
            String locationName = Utils.getLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            fetchTask = new FetchWeatherTask(context, appWidgetManager, widgetId, remoteViews, address, locationName);
            // doInBackground ignores the execute argument.
            fetchTask.execute("");
        }

    }

    /**
     * Builds the layout shown when no address is selected: the date and time come from the device
     * clock, and a tap opens ConfigScreen for this widget id. Unlike renderWidget, its intent
     * carries EXTRA_APPWIDGET_ID instead of the location name and omits FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.layout_widget_empty);

        remoteViews.setTextViewText(R.id.wfr_tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));
        // In 12h mode the hours and AM/PM marker share one string here ("hh:mm a"), unlike the
        // split views in renderWidget.
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.wfr_tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.wfr_tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, ConfigScreen.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, intent,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_ll_widget_empty, activityPendingIntent);

        return remoteViews;
    }


    /**
     * Carries one widget's render inputs across the thread switch: the weather lookup runs on a
     * background thread, and onPostExecute, which touches RemoteViews and AppWidgetManager, runs
     * on the main thread.
     */
    private class FetchWeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        private int widgetId;
        private String locationName;
        private Context context;
        private RemoteViews remoteViews;
        private AppWidgetManager appWidgetManager;
        private Address address;

        public FetchWeatherTask(Context context, AppWidgetManager appWidgetManager
                , int widgetId, RemoteViews remoteViews, Address address, String locationName) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.remoteViews = remoteViews;
            this.address = address;
            this.locationName = locationName;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            WeatherEntity weatherEntity;
            // A null result is passed on to renderSafely unchanged.
            weatherEntity = pager.getWeather(context, locationName);
            return weatherEntity;
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // Receives the same arguments renderWidget takes, with result in the weatherEntity
            // position.
            renderSafely(context, appWidgetManager, widgetId, remoteViews, address, locationName, result);
        }

    }

}
