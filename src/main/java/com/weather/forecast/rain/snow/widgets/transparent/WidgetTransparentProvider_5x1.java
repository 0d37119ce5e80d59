/*
 * Fills a one-row transparent weather widget with the address, date, clock, current summary and
 * icon, and today's high and low. updateWidget picks the address stored for the widget. With no
 * address it pushes a not-found card; otherwise it fetches weather on an AsyncTask and hands the
 * result to the base class's renderSafely on the main thread. renderWidget fills the views from
 * the data or from dashes, decides which refresh icon shows and pushes everything in one
 * updateAppWidget call. The pager, temperatureUnit and timeFormat it uses are inherited from
 * BaseWidgetProvider.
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

import java.util.Calendar;
import java.util.TimeZone;

import widget.BaseWidgetProvider;

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    /**
     * Latest task started by updateWidget; every update overwrites it.
     */
    private WidgetWeatherTask_5x1 loadTask = null;

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The checks run in order expanded, standard, compact and the first that passes wins; the
     * plain 5x1 layout is the fallback. Each variant must carry the wfr_ ids this class writes to.
     */
    public int chooseLayout(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_transparent_5x1_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.layout_widget_transparent_5x1_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.layout_widget_transparent_5x1_hl;
        } else {
            return R.layout.layout_widget_transparent_5x1;
        }
    }

    /**
     * Creates the shared controller on first use, then reads this widget's stored position to pick
     * its address.
     */
    @Override
    public void updateWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        int index = WidgetAddressStore.getAddressPosition(mContext, appWidgetId);
        Address address = pager.selectAddress(mContext, index, appWidgetId);

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), chooseLayout(mContext));

        // With no address there is nothing to look up, so the not-found card goes out at once and
        // no task runs.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildNotFoundViews(mContext, appWidgetId));
        } else {
            // The coordinate key serves both as the weather lookup key and as the entry checked in
            // appWidgetList when data is missing.
            String locationKey = Utils.getLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            loadTask = new WidgetWeatherTask_5x1(mContext, appWidgetManager, appWidgetId, rv, address, locationKey);
            // A new task is built on every update because an AsyncTask can run only once; the
            // empty argument is ignored.
            loadTask.execute("");
        }
    }

    /**
     * Keeps the render inputs together while the weather lookup runs on a background thread;
     * onPostExecute returns to the main thread.
     */
    private class WidgetWeatherTask_5x1 extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private int appWidgetId;
        private AppWidgetManager manager;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WidgetWeatherTask_5x1(Context context, AppWidgetManager manager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.manager = manager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // The result may be null, and renderWidget then takes its placeholder branch.
            return pager.getWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Passes the result to the base class with the views and address captured at creation.
            renderSafely(context, manager, appWidgetId, views, address, locationKey, weatherEntity);
        }
    }

    /**
     * The one-row variant writes fewer fields than the larger widget and sets no list templates.
     * It still ends every path with the refresh intents, the icon choice, the configuration tap
     * and one updateAppWidget call.
     */
    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                RemoteViews remoteViews, Address currentAddress, String locationKey,
                                WeatherEntity weatherEntity) {
        boolean needRefresh = false;

        onViewsReady(remoteViews);

        remoteViews.setTextViewText(R.id.wfr_tv_address_name, currentAddress.getFormatted_address());
        remoteViews.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
        if (weatherEntity != null) {
            int timecal = 0;
            try {
                // Converts an offset given in hours to milliseconds. For example, "-3" becomes
                // -10,800,000 ms. If the parse fails, timecal stays 0 until the zone offset below
                // replaces it.
                timecal = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The zone offset overwrites the parsed one whenever this block finishes, so the
            // parsed value stays only if the lookup throws. The current location uses the device
            // zone and other addresses use the data's zone id. Example: +5:30 with no daylight
            // time gives 19,800,000 ms.
            try {
                if (currentAddress.isCurrentAddress) {
                    int localTimezone = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        localTimezone += TimeZone.getDefault().getDSTSavings();
                    }
                    if (timecal != localTimezone) {
                        timecal = localTimezone;
                    }
                } else {
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int localTimezone = timeZone.getRawOffset();
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                        localTimezone += timeZone.getDSTSavings();
                    }
                    if (timecal != localTimezone) {
                        timecal = localTimezone;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Swaps the device-zone date set earlier for the location's date.
            remoteViews.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, weatherEntity.getTimezone()));
            remoteViews.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            remoteViews.setImageViewResource(R.id.wfr_iv_summary,
                    getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            // Values arrive in Fahrenheit and are rounded to whole degrees, converted for C and
            // rounded again; other units show the rounded Fahrenheit value.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                remoteViews.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math
                        .round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math
                        .round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                remoteViews.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                remoteViews.setTextViewText(R.id.wfr_tv_temp_max,
                        String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                remoteViews.setTextViewText(R.id.wfr_tv_temp_min,
                        String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // 12h shows hh:mm plus the AM/PM marker; 24h shows HH:mm and clears the marker view.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.wfr_tv_time,
                        DateTimeUtils.formatCurrentTime(timecal, "hh:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_time_type,
                        DateTimeUtils.formatCurrentTime(timecal, "a"));
            } else {
                remoteViews.setTextViewText(R.id.wfr_tv_time,
                        DateTimeUtils.formatCurrentTime(timecal, "HH:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_time_type, "");
            }
            applyClockZone(remoteViews, weatherEntity.getTimezone());
            // Refresh when the cached data is at least ten minutes old
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 600000L && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, currentAddress, null);
            }
        } else {
            // Requests a refresh only for a key not yet in appWidgetList while online; needRefresh
            // makes the animated icon show below.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                needRefresh = true;
                requestWidgetRefresh(context, currentAddress, null);
            }
            // Placeholders use dashes and the device clock for both date and time.
            remoteViews.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            remoteViews.setTextViewText(R.id.wfr_tv_summary, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp_min, "--");
            remoteViews.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.wfr_tv_time,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_time_type,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                remoteViews.setTextViewText(R.id.wfr_tv_time,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                remoteViews.setTextViewText(R.id.wfr_tv_time_type, "");
            }
            applyLocalClock(remoteViews);
        }

        // The static refresh button's intent carries this widget id, so each widget's refresh tap
        // stays separate.
        PendingIntent pendingRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, pendingRefresh);

        // The animated icon uses the fixed id 11 and the action fake rather than the refresh
        // action.
        PendingIntent piRefreshAnim = createActionIntent(context, 11, "fake");
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, piRefreshAnim);

        // Shows the animated icon while the store has an entry for this widget id, otherwise the
        // static button.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // Checked last so that a refresh requested in this call always shows as running.
        if (needRefresh) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        // The widget id in the action keeps each widget's PendingIntent distinct, because request
        // code 0 is shared and extras are not part of intent matching.
        Intent i = new Intent(context, ConfigScreen.class);
        String data = String.valueOf(appWidgetId);
        i.setAction(data);
        i.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_rl_widget, pi);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the card for a widget without an address: the not-found label, dashes and the device
     * clock, with no refresh intents. The tap opens configuration with EXTRA_APPWIDGET_ID and
     * without FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), chooseLayout(context));
        remoteViews.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));
        remoteViews.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.wfr_tv_summary, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.wfr_tv_time,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_time_type,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.wfr_tv_time,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.wfr_tv_time_type, "");
        }
        applyLocalClock(remoteViews);
        Intent i = new Intent(context, ConfigScreen.class);
        // The action is the widget id here too, so each widget keeps its own configuration intent.
        i.setAction(String.valueOf(appWidgetId));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_rl_widget, pi);
        return remoteViews;
    }
}
