/*
 * Drives a four-row home-screen weather widget: updateWidget resolves the saved address for a
 * widget id, picks a layout, and either pushes an empty placeholder or starts a background task
 * that loads weather for the address's coordinate key. When the task finishes, renderWidget fills
 * the RemoteViews with clock, date, current conditions, today's sunrise, sunset and temperature
 * range, then wires button and list click intents and pushes the result through AppWidgetManager.
 * Shown times are shifted by a zone offset taken from the device zone for the current location, or
 * from the data's named zone otherwise. Data older than ten minutes, or missing data whose key is
 * not in WidgetAddressStore.appWidgetList, triggers a refresh request.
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
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;

import java.util.Calendar;
import java.util.TimeZone;

import widget.BaseWidgetProvider;

/**
 * Supplies its class and row count to the base provider and renders with state inherited from it,
 * namely pager, timeFormat, temperatureUnit and addressCount.
 */
public class WidgetProvider_5x4 extends BaseWidgetProvider {
    /**
     * Holds the most recently started load; each updateWidget call replaces it without cancelling
     * an earlier task, so an earlier task still renders when it finishes.
     */
    private WeatherLoadTask loadTask = null;

    @Override
    public Class getWidgetClass()
    {
        return WidgetProvider_5x4.class;
    }

    @Override
    public int getRowCount()
    {
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created lazily because WeatherLoadTask reads pager on its background thread, so it must
        // exist before the task is executed.
        if(pager == null) {
            pager = new WidgetAddressController();
        }
        // The stored position for this widget id is resolved by the controller into an Address,
        // and a null result selects the empty placeholder below.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);

        // The layout is chosen before the null check, but the empty branch throws these views away
        // and builds its own from a separate layout.
        int layout = chooseLayout(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // The same key is used by the task to load weather and by renderWidget to check
        // WidgetAddressStore.appWidgetList.
        String key = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

        loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, key);

        // AsyncTask is used raw, so the String array is passed as the whole Object varargs array;
        // that is why the cast to String[] in doInBackground succeeds.
        loadTask.execute(new String[]{""});

    }
    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String key, WeatherEntity data) {
        // Becomes true only when the no-data branch requests a refresh, and then forces the
        // spinner to show near the end.
        boolean needUpdate = false;
        onViewsReady(views);

            // Device-clock time is written first as a default; when data exists it is overwritten
            // further down using the location's zone offset.
            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String typ = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                views.setTextViewText(R.id.wfr_tv_widget_hour, time);
                views.setTextViewText(R.id.wfr_tv_widget_hour_type, typ);
            }
            applyLocalClock(views);
            views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
            String backgroundIcon = "";
            // An empty icon gives the default background, which the current icon replaces once
            // data is present.
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(backgroundIcon));
            if (data != null) {
                // Today's values come from the first daily entry, so the daily list must hold at
                // least one element.
                DataDay todayDaily = data.getDaily().getData().get(0);
                int offset = 0;
                try {
                    float offsetF = Float.parseFloat(data.getOffset());
                    // The offset string is in hours and is converted to milliseconds, e.g. "5.5"
                    // gives 5.5 * 3600000 = 19800000 ms; if parsing fails the offset stays 0
                    // until the zone offset below replaces it.
                    offset = (int) (offsetF * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                try {
                    // For the current location the device zone wins: raw offset plus DST savings
                    // when in daylight time, e.g. a raw 3600000 ms in summer with 3600000 ms
                    // savings gives 7200000 ms, replacing the parsed value.
                    if (address.isCurrentAddress) {
                        int localOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            localOffset = localOffset + TimeZone.getDefault().getDSTSavings();
                        }
                        if (offset != localOffset) {
                            offset = localOffset;
                        }
                    } else {
                        // Other addresses use the data's named zone; TimeZone.getTimeZone returns
                        // GMT for an unknown ID, which gives an offset of 0, and any exception
                        // keeps the parsed offset.
                        TimeZone timeZone = TimeZone.getTimeZone(data.getTimezone());
                        int timeZoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneOffset = timeZoneOffset + timeZone.getDSTSavings();
                        }
                        if (offset != timeZoneOffset) {
                            offset = timeZoneOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                //date time day month
                String dateTime = formatDateLabel(context, data.getTimezone());


                // Replaces the device-zone date label written earlier with one formatted in the
                // data's zone.
                views.setTextViewText(R.id.wfr_tv_widget_date, dateTime);

                //Humidity
                String humidity = String.valueOf(Math.round(data.getCurrently().getHumidity() * 100)) + "%";
                views.setTextViewText(R.id.wfr_tv_humidity, humidity);

                //UV index
                String uvIndex = Utils.getUvIndexText(context, data.getCurrently().getUvIndex());
                views.setTextViewText(R.id.wfr_tv_uv_index, uvIndex);
                //Address
                views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());

                //Summary
                views.setTextViewText(R.id.wfr_tv_widget_summary, Utils.getLocalizedSummary(data.getCurrently().getSummary(), context));

                String summary = data.getCurrently().getSummary();
                String icon = data.getCurrently().getIcon();
                // The icon resource is chosen from both the summary text and the icon name, not
                // from the icon alone.
                views.setImageViewResource(R.id.wfr_iv_widget_summary, getWeatherIconRes(summary, icon));

                //BG
                backgroundIcon = data.getCurrently().getIcon();
                views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(backgroundIcon));
                // Sunrise and sunset are in epoch seconds, so they are multiplied by 1000 before
                // formatting with the offset; the clock is also rewritten here in the location's
                // zone.
                if (timeFormat.equals("12h")) {
                    String sunrise = DateTimeUtils.formatWithPattern(todayDaily.getSunriseTime() * 1000, offset, "hh:mm a");
                    views.setTextViewText(R.id.wfr_tv_sunrise, sunrise);

                    String sunset = DateTimeUtils.formatWithPattern(todayDaily.getSunsetTime() * 1000, offset, "hh:mm a");
                    views.setTextViewText(R.id.wfr_tv_sunset, sunset);
                    String timeNow = DateTimeUtils.formatCurrentTime(offset, "hh:mm");
                    views.setTextViewText(R.id.wfr_tv_widget_hour, timeNow);
                    String typ = DateTimeUtils.formatCurrentTime(offset, "a");
                    views.setTextViewText(R.id.wfr_tv_widget_hour_type, typ);
                } else {
                    String sunrise = DateTimeUtils.formatWithPattern(todayDaily.getSunriseTime() * 1000, offset, "HH:mm");
                    views.setTextViewText(R.id.wfr_tv_sunrise, sunrise);

                    String sunset = DateTimeUtils.formatWithPattern(todayDaily.getSunsetTime() * 1000, offset, "HH:mm");
                    views.setTextViewText(R.id.wfr_tv_sunset, sunset);
                    String timeNow = DateTimeUtils.formatCurrentTime(offset, "HH:mm");
                    views.setTextViewText(R.id.wfr_tv_widget_hour, timeNow);
                    views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
                }
                applyClockZone(views, data.getTimezone());
                // Temperatures arrive in Fahrenheit: for Celsius each value is rounded, converted,
                // then rounded again, while the Fahrenheit branch only rounds.
                if (temperatureUnit.equals("C")) {
                    String currentCelsius = String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(data.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.wfr_tv_widget_temperature, currentCelsius);
                    views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");

                    float tempCelsius = Utils.convertFahrenheitToCelsius(Math.round(data.getDaily().getData().get(0).getTemperatureMax()));
                    views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(tempCelsius)));
                    tempCelsius = Utils.convertFahrenheitToCelsius(Math.round(data.getDaily().getData().get(0).getTemperatureMin()));
                    views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(tempCelsius)));
                } else {
                    views.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(data.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(data.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(data.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Clears any bitmap left on the overlay background view so the resource background
                // set above is what shows.
                views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
                // Builds the rain label as "(type) NN%", e.g. a type and probability "0.357" give
                // "(type) 35%" because the cast truncates; with no type the label starts with a
                // space, a null probability counts as "0", and an unparsable one ends as "  0%".
                StringBuilder sb = new StringBuilder();
                if (!Utils.isPrecipTypeEmpty(context, data.getCurrently().getPrecipType())) {
                    sb.append("(");
                    String precipType = Utils.getPrecipTypeText(context, data.getCurrently().getPrecipType());
                    sb.append(precipType);
                    sb.append(")");
                }
                try {
                    sb.append(" ");
                    float rainV = Float.parseFloat(data.getCurrently().getPrecipProbability() == null ? "0" : data.getCurrently().getPrecipProbability());
                    int rainIn = (int) (rainV * 100);
                    sb.append(rainIn);
                } catch (NumberFormatException e) {
                    sb.append(" 0");
                }

                sb.append("%");
                views.setTextViewText(R.id.wfr_tv_rain_probability, sb.toString());
                views.setTextViewText(R.id.wfr_tv_wind, formatWindSpeed(context, data.getCurrently().getWindSpeed()));
                // Refresh in the background when the cached data is older than ten minutes
                if (System.currentTimeMillis() - data.getUpdatedTime() >= 600000L && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                }

                // List adapters are bound and their data change notified only when weather exists,
                // so the hourly and daily lists reload with the new entity.
                bindRemoteAdapters(context, views, appWidgetId);

                Utils.notifyWidgetListsChanged(context, appWidgetId);
            } else {
                // Without data a refresh is requested only when the key is absent from
                // appWidgetList and the network is up, which avoids repeating a request for the
                // same key.
                if (!WidgetAddressStore.appWidgetList.contains(key) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                    needUpdate = true;
                }
                // Every data field is reset to "--" so values from a previous address never remain
                // in the reused views.
                views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
                views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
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
                views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
            }

            // These action strings must match exactly what the receiving code compares against,
            // including where a dot is or is not present.
            PendingIntent pendingIntentNext = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
            PendingIntent pendingIntentPrevious = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
            PendingIntent pendingIntentRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");

            PendingIntent pendingIntentHourly = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntentDaily = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");


            views.setOnClickPendingIntent(R.id.wfr_iv_next_widget, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, pendingIntentPrevious);
            views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, pendingIntentRefresh);
            // Rows of the hourly and daily lists fill in these templates, so a tap on an item is
            // sent with the list's own action.
            views.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, pendingIntentHourly);
            views.setPendingIntentTemplate(R.id.wfr_widget_daily_list, pendingIntentDaily);

            views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Previous and next arrows only make sense with two or more addresses, so they are
            // hidden for zero or one.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
            }

            // A stored address for this widget id is read as a refresh in progress, showing the
            // animated icon in place of the refresh button.
            boolean isRefreshing = WidgetAddressStore.hasAddress(appWidgetId);
            if (isRefreshing) {
                views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
            }

            // Overrides the choice above so the spinner shows for the refresh just requested in
            // the no-data branch.
            if (needUpdate) {
                views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
            }

            //Config screen intent
            Intent launchIntent = new Intent(context, ConfigScreen.class);
            // Using the widget id as the action makes each widget's intent differ under
            // Intent.filterEquals, so PendingIntents sharing request code 0 are not merged across
            // widgets.
            launchIntent.setAction(String.valueOf(appWidgetId));
            launchIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            views.setOnClickPendingIntent(R.id.wfr_rl_widget, PendingIntent.getActivity(context, 0, launchIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

            // Pushes the complete view set; RemoteViews built here are not applied to the widget
            // until this call.
            appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    /**
     * Builds the placeholder shown when no address is selected: device-time date and clock in the
     * chosen 12h or 24h form, and a tap that opens ConfigScreen with the widget id as an extra.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_empty);

        views.setTextViewText(R.id.wfr_tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent launchIntent = new Intent(context, ConfigScreen.class);
        launchIntent.setAction(String.valueOf(appWidgetId));
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.wfr_ll_widget_empty, PendingIntent.getActivity(context, 0, launchIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        return views;
    }

        /**
         * Loads weather off the main thread and renders on it; the views, address and key are
         * captured at creation, so a later address change does not affect a task already running.
         */
        private class WeatherLoadTask extends AsyncTask {
            private Context appContext;
            private AppWidgetManager widgetManager;
            private int widgetId;
            private RemoteViews widgetViews;
            private Address address;
            private String locationKey;

            public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                   RemoteViews local, Address loc, String key) {
                this.appContext = context;
                this.widgetManager = appWidgetManager;
                this.widgetId = appWidgetId;
                this.widgetViews = local;
                this.address = loc;
                this.locationKey = key;
            }

            protected WeatherEntity loadEntity(String... args) {
                // The result, including null, is passed unchanged to onPostExecute, where null
                // leads renderWidget into its no-data branch.
                return pager.getWeather(appContext, locationKey);
            }

            protected void showEntity(WeatherEntity entity) {
                renderSafely(appContext, widgetManager, widgetId, widgetViews, address, locationKey, entity);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadEntity((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The background result is cast back to WeatherEntity; a null result passes
                // through the cast unchanged.
                showEntity((WeatherEntity) result);
            }
        }


    /**
     * The checks run in order and the first match wins, so a device meeting several conditions
     * gets the earliest layout; the plain layout is the fallback.
     */
    public int chooseLayout(Context context) {
        if (isExpandedLayout(context))
            return R.layout.layout_widget_5x4_note8;
        if (isStandardLayout(context))
            return R.layout.layout_widget_5x4_s8;
        if (isCompactLayout(context))
            return R.layout.layout_widget_5x4_hl;
        return R.layout.layout_widget_5x4;
    }
}
