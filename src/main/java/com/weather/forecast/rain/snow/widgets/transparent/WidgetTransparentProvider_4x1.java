/*
 * Drives a one-row transparent weather widget. updateWidget maps the widget's stored address
 * position to an Address through the shared pager controller. With no address it pushes the
 * placeholder from buildEmptyViews. Otherwise it starts a WeatherLoadTask, which loads weather for
 * the address's lat/lng key off the main thread and passes the result, with the same RemoteViews,
 * to the inherited renderSafely. renderWidget, the override of the base render hook, fills in
 * current conditions, today's high and low and a clock in the location's zone. When no weather is
 * loaded it shows dashes instead, then wires the refresh and config-screen taps and pushes the
 * views.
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

/**
 * pager, temperatureUnit, timeFormat and the layout size checks are inherited. This class only
 * reads them, apart from creating pager lazily.
 */
public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    @Override
    public int getRowCount() {
        // Row count for this one-row layout; the 4x2 provider returns 2.
        return 1;
    }

    /**
     * Replaced on every updateWidget call; a task started earlier keeps running on its own and
     * still renders its own widget id.
     */
    private WeatherLoadTask loadTask = null;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The controller is created on first use and then shared by the address lookup here and
        // the background weather load.
        if (pager == null)
            pager = new WidgetAddressController();
        // The position stored for this widget id picks which saved address selectAddress returns;
        // a null result means there is nothing to show.
        int addressPosition = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, addressPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Set before the load starts. The same views object travels through WeatherLoadTask into
        // renderWidget, so this label survives into the final update. It uses the device's default
        // zone, not the location's.
        views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));

        // Without an address no task runs: the placeholder views are pushed at once and the views
        // built above are dropped.
        if (address == null) {
            RemoteViews emptyViews = buildEmptyViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, emptyViews);
        } else {
            // The lat/lng key is used both for the weather lookup and for the appWidgetList check
            // in renderWidget.
            String location = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, location);
            // doInBackground ignores this argument; the task carries all of its inputs in its
            // fields.
            loadTask.execute("");
        }
    }

    /**
     * Reads address without a null check. updateWidget only starts a load for a non-null address,
     * so that precondition holds on this path. Every path ends in one updateAppWidget call for
     * appWidgetId.
     */
    @Override
    protected void renderWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final RemoteViews views,
                                final Address address, final String location, WeatherEntity weatherEntity) {
        onViewsReady(views);

        views.setTextViewText(R.id.wfr_tv_address_name, address.getFormatted_address());
        boolean isRefreshing = false;
        // A null entity means the load returned nothing; that branch shows dashes and may ask for
        // a refresh.
        if (weatherEntity != null) {
            // Stays 0 (UTC) if the offset string fails to parse, until the zone lookups below
            // replace it.
            int timezoneOffset = 0;

            try {
                // The offset is read as hours and turned into milliseconds, e.g. "5.5" gives 5.5 ×
                // 3,600,000 = 19,800,000.
                float offset = Float.parseFloat(weatherEntity.getOffset());
                timezoneOffset = (int) (offset * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            try {

                // If this block finishes without an exception, timezoneOffset ends up as the
                // zone's current offset; the inequality check only skips writing the same value.
                // So the parsed offset is kept only when an exception is thrown here. The current
                // address uses the device zone, any other uses the entity's zone id.
                if (address.isCurrentAddress) {
                    TimeZone tz = TimeZone.getDefault();
                    // The offset is the raw offset, plus the DST savings while the current instant
                    // is in daylight time. For example, a zone at +1h in summer gives 3,600,000 +
                    // 3,600,000 = 7,200,000 ms.
                    int c_offset = tz.getRawOffset();
                    if (tz.inDaylightTime(Calendar.getInstance().getTime()))
                        c_offset += tz.getDSTSavings();

                    if (timezoneOffset != c_offset) {
                        timezoneOffset = c_offset;
                    }
                } else {
                    // TimeZone.getTimeZone returns GMT for an id it cannot understand, so an
                    // unknown zone id gives 0 here and replaces the parsed offset.
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int c_offset = timeZone.getRawOffset();
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime()))
                        c_offset += timeZone.getDSTSavings();

                    if (timezoneOffset != c_offset) {
                        timezoneOffset = c_offset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Uses the entity's zone id, so a remote location shows its own date.
            views.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, weatherEntity.getTimezone()));

            views.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.wfr_iv_summary,
                    getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

            // Any unit other than "C" takes the Fahrenheit branch; the entity's temperatures are
            // treated as Fahrenheit and are converted only in this branch.
            if (temperatureUnit.equals("C")) {
                // The Fahrenheit value is rounded before conversion and the result is rounded
                // again, so 71.6 is converted as 72.
                views.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                // High and low come from the first daily entry; get(0) throws on an empty daily
                // list.
                views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(
                        Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(
                        Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                // Shown as whole degrees, unconverted.
                views.setTextViewText(R.id.wfr_tv_temp,
                        String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                views.setTextViewText(R.id.wfr_tv_temp_max,
                        String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                views.setTextViewText(R.id.wfr_tv_temp_min,
                        String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Time
            if (timeFormat.equals("12h")) {
                // Both views are formatted for timezoneOffset rather than the device zone: the
                // hour and minutes go here, the AM/PM marker into its own view.
                views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timezoneOffset, "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, DateTimeUtils.formatCurrentTime(timezoneOffset, "a"));
            } else {
                // 24-hour mode blanks the marker view so no AM/PM text shows.
                views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timezoneOffset, "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, "");
            }

            // This branch passes the entity's zone id to applyClockZone; the no-data branch calls
            // applyLocalClock instead.
            applyClockZone(views, weatherEntity.getTimezone());

            // 600,000 ms is ten minutes. Data at least that old triggers a refresh request when
            // the network is up, while this render still shows the older values.
            if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 600000 && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address, null);
            }
        } else {
            // A refresh is requested only when this location key is absent from appWidgetList and
            // the network is up. Only then is isRefreshing set, which later forces the animated
            // refresh view.
            if (!WidgetAddressStore.appWidgetList.contains(location) && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address, null);
                isRefreshing = true;
            }

            // With no weather there is no zone, so the device clock supplies the full weekday,
            // full month name and two-digit day.
            views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

            views.setTextViewText(R.id.wfr_tv_summary, "--");
            views.setTextViewText(R.id.wfr_tv_temp, "--");
            views.setTextViewText(R.id.wfr_tv_temp_max, "--");
            views.setTextViewText(R.id.wfr_tv_temp_min, "--");
            views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.weather_refresh_icon);

            if (timeFormat.equals("12h")) {
                // The time also falls back to the device clock, with the same 12h/24h split as the
                // weather branch.
                views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                views.setTextViewText(R.id.wfr_tv_time_type, "");
            }

            applyLocalClock(views);
        }

        // The refresh button sends the refresh action under this widget's id; the animated view
        // gets a "fake" action under the fixed id 11.
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH"));
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

        // hasAddress for this id swaps the button for the animated view. The isRefreshing check
        // below overrides the else case, so a refresh started during this call also shows the
        // animation.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }
        if (isRefreshing) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent i1 = new Intent(context, ConfigScreen.class);
        // Using the widget id as the action keeps each widget's PendingIntent distinct. Every
        // widget uses request code 0, and PendingIntent matching compares the action but ignores
        // extras.
        i1.setAction(String.valueOf(appWidgetId));
        // This view passes the address text; the placeholder in buildEmptyViews passes the widget
        // id instead.
        i1.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same action is given these
        // new extras instead of keeping stale ones.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i1, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, pi);

        // Pushes the whole object, including the date label set in updateWidget before the load.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The first matching size check wins, in the order expanded, standard, compact; otherwise the
     * default 4x1 layout is used.
     */
    public int getLayoutId(Context context) {
        return isExpandedLayout(context) ? R.layout.layout_widget_transparent_4x1_note8 :
                isStandardLayout(context) ? R.layout.layout_widget_transparent_4x1_s8 :
                        isCompactLayout(context) ? R.layout.layout_widget_transparent_4x1_hl :
                                R.layout.layout_widget_transparent_4x1;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    /**
     * A non-static inner class, so doInBackground can reach the outer pager field. Its fields keep
     * everything the render needs until the load ends.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String location;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String location) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.location = location;
        }

        @Override
        protected WeatherEntity doInBackground(String... args) {
            // Runs on a background thread, so a slow weather lookup does not block the main
            // thread.
            return pager.getWeather(context, location);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // onPostExecute runs on the main thread and passes the result, possibly null, to
            // showWeather.
            showWeather(weatherEntity);
        }

        protected void showWeather(WeatherEntity weatherEntity) {
            // Hands the result, the original views and the address to the inherited renderSafely.
            renderSafely(context, appWidgetManager, appWidgetId, views, address, location, weatherEntity);
        }
    }

    /**
     * Used only when no address is selected; updateWidget pushes the result directly, with no load
     * and no refresh request.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // Built from this provider's own layout. Tapping it opens the config screen with the
        // widget id as an extra.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        views.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));

        views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        views.setTextViewText(R.id.wfr_tv_summary, "--");
        views.setTextViewText(R.id.wfr_tv_temp, "--");
        views.setTextViewText(R.id.wfr_tv_temp_max, "--");
        views.setTextViewText(R.id.wfr_tv_temp_min, "--");
        views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.weather_refresh_icon);

        // The same 12h/24h split as renderWidget's no-data branch, taken from the device clock.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, "");
        }
        applyLocalClock(views);

        Intent intent = new Intent(context, ConfigScreen.class);
        // The widget id serves both as the action, which keeps PendingIntents distinct per widget,
        // and as the "appWidgetId" extra. Unlike the populated view's intent, these flags do not
        // include CLEAR_TASK.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, pendingIntent);

        return views;
    }
}
