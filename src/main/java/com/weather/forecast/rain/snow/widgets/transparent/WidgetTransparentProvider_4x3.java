/*
 * Renders a 4-column by 3-row transparent weather home-screen widget. updateWidget picks the
 * widget's saved address through the shared pager, then either shows a "location not found" view
 * at once or starts a WeatherLoadTask that loads weather on a worker thread and hands the result
 * to renderSafely from the base class. renderWidget fills the RemoteViews either with live values
 * (temperatures, local time in the location's zone, rain chance, wind, lists) or with "--"
 * placeholders, wires the click intents and pushes the views to the AppWidgetManager. Stale or
 * missing data triggers requestWidgetRefresh when the device is online.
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
 * Holds only the most recent load task; each updateWidget call replaces the reference, so earlier
 * tasks are not tracked.
 */
public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {

    private WeatherLoadTask loadTask = null;

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * The checks run in order and the first match wins, so a device that passes more than one
     * layout test gets the earlier layout; the plain 4x3 layout is used when none match.
     */
    public int getLayoutId(Context context) {

        if (isExpandedLayout(context))
            return R.layout.layout_widget_transparent_4x3_note8;
        else if (isStandardLayout(context))
            return R.layout.layout_widget_transparent_4x3_s8;
        else if (isCompactLayout(context))
            return R.layout.layout_widget_transparent_4x3_hl;
        else
            return R.layout.layout_widget_transparent_4x3;
    }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv, Address address, String loc, WeatherEntity weatherEntity) {

        // Set only when a refresh is requested for missing data; it forces the refresh animation
        // to show at the end, whatever the address store says.
        boolean needUpdateAnimation = false;

        onViewsReady(rv);

        rv.setTextViewText(R.id.wfr_tv_address_name, address.getFormatted_address());

        if (weatherEntity != null) {
            // Ends up in milliseconds for DateTimeUtils.formatCurrentTime; for example an offset
            // string "5.5" hours gives 5.5 * 3600 * 1000 = 19,800,000 ms, and a value that will
            // not parse leaves it at 0.
            int timeZone = 0;

            try {
                float offset = Float.parseFloat(weatherEntity.getOffset()); // Hours
                timeZone = (int) (offset * 60.0F * 60.0F * 1000.0F); // Milisecond
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
            try {

                // The zone lookup below replaces the parsed offset whenever it succeeds, because
                // any differing value is overwritten; the parsed offset is kept only if this block
                // throws. The current-location address uses the device's own zone, other addresses
                // use the timezone ID sent with the weather data.
                if (address.isCurrentAddress) {
                    // Raw offset alone ignores daylight saving, so DST savings are added when the
                    // present instant falls inside daylight time, e.g. a raw +1 h with 1 h DST
                    // gives 7,200,000 ms in summer.
                    int offsetNow = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        offsetNow += TimeZone.getDefault().getDSTSavings();
                    }

                    if (timeZone != offsetNow) {
                        timeZone = offsetNow;
                    }
                } else {
                    TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int offsetNow = tz.getRawOffset();

                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        offsetNow += tz.getDSTSavings();
                    }

                    if (timeZone != offsetNow) {
                        timeZone = offsetNow;
                    }
                }

            } catch (Exception ex) {
                DebugLog.loge(ex);
            }

            rv.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, weatherEntity.getTimezone()));
            rv.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            // Humidity arrives as a fraction; 0.634 becomes 63.4, rounds to 63 and shows as "63%".
            rv.setTextViewText(R.id.wfr_tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            rv.setTextViewText(R.id.wfr_tv_uv_index, Utils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
            rv.setImageViewResource(R.id.wfr_iv_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            rv.setImageViewResource(R.id.wfr_iv_moon_phases, Utils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Stored temperatures are converted only in the "C" branch, so the other branch shows
            // them as they arrive. The value is rounded before conversion and the converted result
            // is rounded again, so the label is always a whole number.
            if (temperatureUnit.equals("C")) {
                rv.setTextViewText(R.id.wfr_tv_temp, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                rv.setTextViewText(R.id.wfr_tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // The 12h mode splits the time and the AM/PM marker across two views; 24h mode blanks
            // the marker view so an old marker does not remain.
            if (timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timeZone, "hh:mm"));
                rv.setTextViewText(R.id.wfr_tv_time_type, DateTimeUtils.formatCurrentTime(timeZone, "a"));
            } else {
                rv.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timeZone, "HH:mm"));
                rv.setTextViewText(R.id.wfr_tv_time_type, "");
            }

            applyClockZone(rv, weatherEntity.getTimezone());

            // Builds a label such as "(Rain) 45%" when a precipitation type is present, or " 45%"
            // with a leading space when it is not.
            StringBuilder percentage = new StringBuilder();

            if (!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType()))
                percentage.append("(").append(Utils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");

            try {
                // A null probability is treated as "0"; the parsed fraction is multiplied by 100
                // and truncated, so "0.456" gives 45 rather than 46.
                percentage.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException ex) {
                // A probability string that does not parse still yields a label ending in " 0%"
                // instead of failing the whole render.
                percentage.append(" ").append(0);
            }
            percentage.append("%");

            rv.setTextViewText(R.id.wfr_tv_rain_probability, percentage.toString());
            rv.setTextViewText(R.id.wfr_tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            // Data older than 10 minutes (600,000 ms) is refreshed in the background, but only
            // while a network is connected; the stale values are still shown meanwhile.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 10 * 60 * 1000) {
                if (UtilsLib.isNetworkConnect(context))
                    requestWidgetRefresh(context, address, null);
            }

            // Adapters are bound first, and then the lists are told their data changed so the
            // hourly and daily rows reload with the new entity.
            bindRemoteAdapters(context, rv, appWidgetId);
            Utils.notifyWidgetListsChanged(context, appWidgetId);
        } else {
            // With no weather yet, a refresh is requested only when this location key is not
            // already in the shared widget list and the device is online; that same case turns on
            // the refresh animation.
            if (!WidgetAddressStore.appWidgetList.contains(loc) && UtilsLib.isNetworkConnect(context)) {
                needUpdateAnimation = true;
                requestWidgetRefresh(context, address, null);
            }

            // Without weather data there is no location timezone, so the date and clock fall back
            // to the device's current time.
            rv.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            rv.setTextViewText(R.id.wfr_tv_summary, "--");
            rv.setTextViewText(R.id.wfr_tv_temp, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_max, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_min, "--");
            rv.setTextViewText(R.id.wfr_tv_wind, "--");
            rv.setTextViewText(R.id.wfr_tv_rain_probability, "--");
            rv.setTextViewText(R.id.wfr_tv_humidity, "--");
            rv.setTextViewText(R.id.wfr_tv_uv_index, "--");
            rv.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);

            if (timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                rv.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                rv.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                rv.setTextViewText(R.id.wfr_tv_time_type, "");
            }

            applyLocalClock(rv);
        }

        rv.setOnClickPendingIntent(
                R.id.wfr_iv_refresh_widget,
                createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH")
        );

        // Templates apply to the rows of the hourly and daily collection views, whose items fill
        // in their own extras when tapped.
        PendingIntent hourly = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        PendingIntent daily = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
        rv.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, hourly);
        rv.setPendingIntentTemplate(R.id.wfr_widget_daily_list, daily);

        rv.setOnClickPendingIntent(
                R.id.wfr_iv_refresh_widget_animation,
                createActionIntent(context, 11, "fake")
        );

        // Ẩn nút refresh
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            // While the store holds an address for this widget id, the animated view replaces the
            // plain refresh button.
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        if (needUpdateAnimation) {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        // Tapping anywhere on the widget opens ConfigScreen with this location's formatted
        // address.
        Intent intent = new Intent(context, ConfigScreen.class);
        // Intents that differ only in extras count as the same PendingIntent, so using the widget
        // id as the action keeps each widget's click target separate even though every request
        // code is 0; FLAG_UPDATE_CURRENT then refreshes that widget's extras.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(0x34008000);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.wfr_rl_widget, pending);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // The pager field comes from the base class and is created lazily here; the load task
        // later reads it on a worker thread.
        if (pager == null)
            pager = new WidgetAddressController();

        // The stored position picks which of the widget's saved addresses to show; a null result
        // means no usable address and leads to the not-found view.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // A date label in the device zone is set before loading starts, on the same RemoteViews
        // object that is passed to the task.
        String date = formatDateLabel(context, TimeZone.getDefault().getID());
        rv.setTextViewText(R.id.wfr_tv_widget_day, date);

        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildNotFoundViews(context, appWidgetId));
        } else {
            // The key is built from latitude and longitude, and it is the same key the task uses
            // to look up cached weather and that renderWidget checks against the widget list.
            String loc = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, rv, address, loc);
            // The string argument is not read by doInBackground; it only satisfies the execute
            // signature.
            loadTask.execute("");
        }
    }

    /**
     * Builds a complete stand-alone view for an unresolved address; it sets no refresh, hourly or
     * daily intents, and passes the widget id as EXTRA_APPWIDGET_ID instead of a location name so
     * ConfigScreen can select one.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        rv.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));
        rv.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.wfr_tv_summary, "--");
        rv.setTextViewText(R.id.wfr_tv_temp, "--");
        rv.setTextViewText(R.id.wfr_tv_temp_max, "--");
        rv.setTextViewText(R.id.wfr_tv_temp_min, "--");
        rv.setTextViewText(R.id.wfr_tv_wind, "--");
        rv.setTextViewText(R.id.wfr_tv_rain_probability, "--");
        rv.setTextViewText(R.id.wfr_tv_humidity, "--");
        rv.setTextViewText(R.id.wfr_tv_uv_index, "--");
        rv.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);

        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            rv.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.wfr_tv_time_type, "");
        }

        applyLocalClock(rv);

        Intent intent = new Intent(context, ConfigScreen.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(0x34000000);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.wfr_rl_widget, pending);

        return rv;
    }

    /**
     * Carries the arguments of one updateWidget call across the background load so the render step
     * gets the same widget id, views and address that were chosen before loading.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews rv;
        private Address address;
        private String loc;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv, Address address, String loc) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.rv = rv;
            this.address = address;
            this.loc = loc;
        }

        @Override
        protected WeatherEntity doInBackground(String... voids) {
            // Runs off the main thread; the result may be null, which the render path shows as
            // placeholders and a refresh request.
            return pager.getWeather(context, loc);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread after loading and passes everything, including a possibly
            // null entity, to the base class's renderSafely.
            renderSafely(context, appWidgetManager, appWidgetId, rv, address, loc, weatherEntity);
        }
    }
}
