/*
 * Draws a one-row weather widget for one saved address at a time. updateWidget picks the widget's
 * current address through the lazily created pager. If there is no address it shows
 * createFallbackViews; otherwise WeatherLoadTask loads the weather off the main thread and passes
 * it to renderWidget through renderSafely. renderWidget fills the clock, date, temperatures, icon
 * and buttons, shows placeholders when no data exists, and may request a refresh. The shared
 * static WidgetAddressStore decides whether the spinner or the refresh button is shown.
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
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;

import java.util.Calendar;
import java.util.TimeZone;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import widget.BaseWidgetProvider;

public class WidgetProvider_5x1 extends BaseWidgetProvider {
    /**
     * Each updateWidget call replaces this with the task it starts, so it refers only to the most
     * recently started load.
     */
    private WeatherLoadTask loadTask = null ;


    /**
     * The checks run in a fixed order and the first one that passes wins, so if several are true
     * the earlier layout is used; the plain layout is the default when none match.
     */
    public int chooseLayout(Context context) {
        if (isExpandedLayout(context))
            return  R.layout.layout_widget_5x1_note8 ;
        else if(isStandardLayout(context)) {
            return R.layout.layout_widget_5x1_s8 ;
        }
        else if (isCompactLayout(context)) {
            return R.layout.layout_widget_5x1_hl;
        }
        else {
            return R.layout.layout_widget_5x1 ;
        }
    }

    /**
     * Fills every view of rv and pushes it in a single updateAppWidget call at the end.
     * weatherEntity may be null, which selects the placeholder branch.
     */
    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv, Address address, String locationKey, WeatherEntity weatherEntity) {
        // Set only when data is missing and a refresh was actually requested; it later forces the
        // spinner to show.
        boolean needRefresh = false;
        onViewsReady(rv);
        // Device-local time is written first so the clock always has a value; the data branch
        // below overwrites it with the location's time.
        rv.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        rv.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        // In 12-hour mode the AM/PM marker goes into its own view; in 24-hour mode that view stays
        // blank.
        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        applyLocalClock(rv);
        // The date label starts in the device zone and is redrawn in the location's zone once data
        // exists.
        String timeZone = TimeZone.getDefault().getID();
        rv.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, timeZone));
        rv.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
        // An empty icon key selects the default background until real data replaces it.
        rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
        if (weatherEntity != null) {
            // Stays 0 if parsing fails, until the zone offset below replaces it.
            int offset = 0;
            try {
                // The offset is parsed as hours and converted to milliseconds, so "5.5" becomes
                // 5.5 × 3,600,000 = 19,800,000.
                float offsetF = Float.parseFloat(weatherEntity.getOffset());
                offset = (int) (offsetF * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            try {
                // For the device's own location, the device zone replaces the parsed offset, with
                // DST added when active. For example, a +1h raw offset in DST with 1h savings
                // gives 7,200,000. The parsed value survives only if this block throws.
                if (address.isCurrentAddress) {
                    int localOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        localOffset = localOffset + TimeZone.getDefault().getDSTSavings();
                    }
                    if (offset != localOffset) {
                        offset = localOffset;
                    }
                } else {
                    // Other addresses use the zone named in the data, again with DST added. Java's
                    // TimeZone.getTimeZone returns GMT for an unknown ID, which makes the offset
                    // 0.
                    TimeZone tzCurr = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int zoneOffset = tzCurr.getRawOffset();
                    if (tzCurr.inDaylightTime(Calendar.getInstance().getTime())) {
                        zoneOffset = zoneOffset + tzCurr.getDSTSavings();
                    }
                    if (offset != zoneOffset) {
                        offset = zoneOffset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            rv.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, weatherEntity.getTimezone()));

            // The clock is redrawn from the chosen offset and replaces the device-local text
            // written earlier.
            rv.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offset,"HH:mm"));
            rv.setTextViewText(R.id.wfr_tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offset,"hh:mm"));
                rv.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils.formatCurrentTime(offset,"a"));
            }
            applyClockZone(rv, weatherEntity.getTimezone());
            rv.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
            rv.setTextViewText(R.id.wfr_tv_widget_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            rv.setImageViewResource(R.id.wfr_iv_widget_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
            // Temperatures arrive in Fahrenheit. The reading is rounded before conversion and the
            // result is rounded again, so 71.6 is converted as 72.
            if (temperatureUnit.equals("C")) {
                rv.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
                // Today's high and low come from the first daily entry, so an empty daily list
                // throws here.
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                rv.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Clears any bitmap left on this view by an earlier render.
            rv.setImageViewBitmap(R.id.wfr_iv_background_widget, null);

            if(!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                Utils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType());
            }

            try {
                Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0"
                        : weatherEntity.getCurrently().getPrecipProbability());
            } catch (NumberFormatException e) {
                // Ignore
            }

            // 10 × 60 × 1000 = 600,000 ms. Data at least ten minutes old is still drawn, but a
            // refresh is also requested when the network is up.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 10 * 60 * 1000) {
                if (UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                }
            }
        } else {
            // A refresh is requested only if locationKey is not already in appWidgetList, and only
            // while the network is up. This avoids issuing a second request for the same location.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    needRefresh = true;
                    requestWidgetRefresh(context, address, null);
                }

            }
            // Placeholders replace every data view so no values from an earlier render remain.
            rv.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            rv.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_max, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_min, "--");
            rv.setImageViewResource(R.id.wfr_iv_widget_summary, Utils.getWeatherIconRes(""));
            rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
            rv.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
            rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        }
        // Each arrow and the refresh button gets an intent carrying this widget's id and its own
        // action string.
        PendingIntent pendingIntentNext = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent pendingIntentPrev = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent pendingIntentRefresh2 = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
        rv.setOnClickPendingIntent(R.id.wfr_iv_next_widget, pendingIntentNext);
        rv.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, pendingIntentPrev);
        rv.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, pendingIntentRefresh2);
        // The spinner gets its own click intent with the fixed id 11 instead of appWidgetId.
        rv.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
        // addressCount comes from the base class. The arrows appear only when there is more than
        // one address to page through.
        if (addressCount > 1) {
            rv.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);

        } else {
            rv.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);

        }
        // When the store has an entry for this widget, the spinner replaces the refresh button.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // A refresh requested in this render shows the spinner even when the store check above
        // chose the button.
        if (needRefresh) {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        // Using the widget id as the action makes each widget's PendingIntent distinct. All of
        // them use request code 0, and PendingIntent matching compares the action, so without this
        // FLAG_UPDATE_CURRENT would make widgets overwrite each other's extras.
        Intent intent2 = new Intent(context,ConfigScreen.class);
        intent2.setAction(appWidgetId+"");
        intent2.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rv.setOnClickPendingIntent(R.id.wfr_rl_widget, PendingIntent
                .getActivity(context, 0, intent2, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The pager is created on first use and shared with WeatherLoadTask, which reads it on a
        // worker thread.
        if (pager == null)
            pager = new WidgetAddressController();
        // The position is stored per widget id. selectAddress may return null, which leads to the
        // fallback view.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);


        // rv is built before the null check but is used only on the path that loads weather.
        int firstLayout = chooseLayout(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), firstLayout);

        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, createFallbackViews(context, appWidgetId));
        } else {
            // The key is built from latitude and longitude. renderWidget checks this same key
            // against WidgetAddressStore.appWidgetList before requesting a refresh.
            String locationKey = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, rv, address, locationKey);
            // The string argument is ignored by doInBackground.
            loadTask.execute(("") );
        }
    }

    /**
     * Always uses the 4x1 layout, whatever chooseLayout would pick. In 12-hour mode the AM/PM
     * marker is drawn inside the hour view, and the marker view stays blank. Unlike renderWidget,
     * its config intent carries the widget id instead of an address.
     */
    public RemoteViews createFallbackViews(Context context, int appWidgetId) {
        RemoteViews rv1 = new RemoteViews(context.getPackageName(), R.layout.layout_widget_4x1);
        rv1.setTextViewText(R.id.wfr_tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));
        rv1.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        rv1.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        rv1.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
        rv1.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
        rv1.setTextViewText(R.id.wfr_tv_widget_summary, "--");
        rv1.setImageViewResource(R.id.wfr_iv_widget_summary, R.drawable.wt_ic_no_data);
        if (timeFormat.equals("12h")) {
            rv1.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            rv1.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        applyLocalClock(rv1);




        Intent intent2 = new Intent(context,ConfigScreen.class);
        intent2.setAction(appWidgetId + "");
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv1.setOnClickPendingIntent(R.id.wfr_rl_widget, PendingIntent
                .getActivity(context, 0, intent2, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        return rv1;
    }

    /**
     * Captures every argument renderWidget needs, loads the weather on a background thread, and
     * renders the result on the main thread once it finishes.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity > {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private RemoteViews rv;
        private String locationKey;
        private int appWidgetId;
        private Address address;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.rv = rv;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {

            // May return null; that value still reaches rendering and selects the placeholder
            // branch.
            WeatherEntity entity = pager.getWeather(context, locationKey);
            return entity;
        }

        /**
         * Hands the result, possibly null, to the base class's renderSafely with the same widget
         * id, views and address captured when the task was created.
         */
        @Override
        protected void onPostExecute(WeatherEntity entity) {
            // Runs on the main thread after the fetch.
            renderSafely(context, appWidgetManager,appWidgetId, rv, address, locationKey, entity);
        }
    }

}
