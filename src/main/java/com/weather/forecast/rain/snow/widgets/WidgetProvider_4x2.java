/*
 * Renders a 4x2 home-screen weather widget for one stored location. updateWidget looks up the
 * widget's saved address position through WidgetAddressStore and WidgetAddressController, and
 * builds RemoteViews from the layout that selectLayout picks. With no address it pushes
 * placeholder views at once. Otherwise it starts WeatherFetchTask, which loads weather by location
 * key on a worker thread and hands the result to renderSafely on the main thread. renderWidget
 * fills clock, date, location, summary, temperatures, precipitation, humidity, background and tap
 * actions, then commits everything in one updateAppWidget call; it reads the inherited settings
 * timeFormat, temperatureUnit and addressCount.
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

import java.util.Calendar;
import java.util.TimeZone;

import widget.BaseWidgetProvider;

/**
 * Provider for the 4x2 widget layout.
 * Renders location, clock, weather summary, temperature, and background content.
 */
public class WidgetProvider_4x2 extends BaseWidgetProvider {

    /**
     * Holds only the most recently started fetch; each updateWidget call overwrites it with a new
     * task.
     */
    private WeatherFetchTask weatherTask = null;

    /**
     * The checks run in order expanded, standard, compact, and the first match wins; a device
     * matching none gets the plain 4x2 layout. isCompactLayout also decides whether renderWidget
     * fills the daily max/min fields.
     */
    public int selectLayout(Context context) {
        return isExpandedLayout(context) ? R.layout.layout_widget_4x2_note8
                : isStandardLayout(context) ? R.layout.layout_widget_4x2_s8
                : isCompactLayout(context) ? R.layout.layout_widget_4x2_hl : R.layout.layout_widget_4x2;

    }

    /**
     * Writes views in passes: device-clock defaults first, then values from mData that overwrite
     * them, or "--" placeholders and a possible refresh request when mData is null. Buttons and
     * the launch intent are bound last. Nothing reaches the screen until updateAppWidget at the
     * end, so every setter must come before it.
     */
    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String currentKey, WeatherEntity mData) {
        onViewsReady(views);
        // Default hour and left content state.

	        views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
	        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
	        // Only the exact string "12h" selects 12-hour time; any other value keeps the 24-hour
	        // text.
	        if (timeFormat.equals("12h")) {
	            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
	            views.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
	        }
        applyLocalClock(views);
        views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));

        // Location
        views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());

        // The background for an empty icon is the default; it stays only when mData is null.
        views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
        // Set when this pass asks for a refresh, so the refresh button is swapped for its
        // animation near the end.
        boolean isRunService = false;
        // Weather Data
        if (mData != null) {
            int timeOffset = 0;
            try {
                // mData.getOffset() is read as hours and turned into milliseconds, so "5.5" gives
                // 5.5 * 3600000 = 19800000. If it doesn't parse, the catch leaves timeOffset at 0
                // for the zone below to set.
                timeOffset = (int) (Float.parseFloat(mData.getOffset()) * 60.0F * 60.0F * 1000.0F);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            try {
                // The branches below replace the parsed offset with one worked out from a zone for
                // the current moment, so daylight saving time is included.
                if (address.isCurrentAddress) {
                    // A current-location address uses the device zone: raw offset plus DST savings
                    // when now is in daylight time, e.g. 3600000 + 3600000 = 7200000 ms.
                    int offset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        offset = offset + TimeZone.getDefault().getDSTSavings();
                    }
                    // The check and assignment together always end with the zone-derived value;
                    // the parsed offset survives only if the lookup throws.
                    if (timeOffset != offset) {
                        timeOffset = offset;
                    }
                } else {
                    // TimeZone.getTimeZone falls back to GMT for an unknown ID, which makes the
                    // offset 0 rather than throwing.
                    TimeZone tz = TimeZone.getTimeZone(mData.getTimezone());
                    int offset = tz.getRawOffset();
                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        offset = offset + tz.getDSTSavings();
                    }
                    if (timeOffset != offset) {
                        timeOffset = offset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Time / Date
            views.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, mData.getTimezone()));
            // Shows the current time shifted by timeOffset, with the same 24h/12h split as the
            // default clock above.
            views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(timeOffset, "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(timeOffset, "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils.formatCurrentTime(timeOffset, "a"));
            }
            applyClockZone(views, mData.getTimezone());
            // Writes the same address text as earlier, so the name shows whichever branch ran.
            views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());

            // Summary/Icon

            views.setTextViewText(R.id.wfr_tv_widget_summary, Utils.getLocalizedSummary(mData.getCurrently().getSummary(), context));
            // The icon is chosen from both the summary text and the icon code; the label uses only
            // the localized summary.
            views.setImageViewResource(R.id.wfr_iv_widget_summary, getWeatherIconRes(mData.getCurrently().getSummary(), mData.getCurrently().getIcon()));

            // Background

            int res = WeatherWidgetBackgrounds.getWidgetBackground(mData.getCurrently().getIcon());
            // Replaces the default background with one keyed by the current icon code.
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, res);
            // Any unit other than "C" falls to the Fahrenheit branch. Celsius takes the stored
            // value, rounds it to whole Fahrenheit, converts it, then rounds again; 71.6 is
            // converted as 72.
            if (temperatureUnit.equals("C")) {
                // Temperature : Celsius
                views.setTextViewText(
                        R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(mData.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");

                // Only the compact layout shows today's max/min, read from the first daily entry,
                // so the daily list needs at least one item here.
                if (isCompactLayout(context)) {
                    views.setTextViewText(
                            R.id.wfr_tv_widget_temperature_max,
                            String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(mData.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(
                            R.id.wfr_tv_widget_temperature_min,
                            String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(mData.getDaily().getData().get(0).getTemperatureMin())))));
                }
            } else {
                // Temperature : Fahrenheit
                views.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(mData.getCurrently().getTemperature())));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");

                if (isCompactLayout(context)) {
                    views.setTextViewText(R.id.wfr_tv_widget_temperature_max, String.valueOf(Math.round(mData.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.wfr_tv_widget_temperature_min, String.valueOf(Math.round(mData.getDaily().getData().get(0).getTemperatureMin())));
                }
            }

            // Clears any bitmap in the overlay image so the resource background set above shows
            // alone.
            views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);

            // Right content
            StringBuilder chanceRain = new StringBuilder();

            // Precipitation type
            if (!Utils.isPrecipTypeEmpty(context, mData.getCurrently().getPrecipType())) {
                // The precipitation type is wrapped in parentheses only when Utils reports it as
                // non-empty; with no type the text starts with a space, e.g. " 37%".
                chanceRain.append("(")
                        .append(Utils.getPrecipTypeText(context, mData.getCurrently().getPrecipType()))
                        .append(")");
            }

            // Probability
            try {
                // The probability is a fraction scaled by 100 and truncated by the int cast:
                // "0.37" gives 37, so the result might read "(Rain) 37%". A null value is read as
                // "0".
                chanceRain.append(" ").append(
                        (int) (Float.parseFloat(mData.getCurrently().getPrecipProbability() == null ? "0" : mData.getCurrently().getPrecipProbability())
                                * 100.0F));
            } catch (java.lang.NumberFormatException ex) {
                // Text that does not parse as a number shows 0 instead of failing the render.
                chanceRain.append(" ").append("0");
            }

            // % symbol
            chanceRain.append("%");
            views.setTextViewText(R.id.wfr_tv_widget_chance_of_rain, chanceRain.toString());
            // Humidity is also a fraction but is rounded, not truncated: 0.654 shows "65%".
            views.setTextViewText(R.id.wfr_tv_widget_humidity, String.valueOf(Math.round(mData.getCurrently().getHumidity() * 100.0)) + "%");

            // Refresh weather data if older than 10 minutes
            if ((System.currentTimeMillis() - mData.getUpdatedTime()) >= 600000L) {
                // The refresh is requested only while online; either way this pass goes on
                // rendering the older data.
                if (UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                }
            }
        } else {
            // With no data, a refresh starts only if the location key is not already in
            // appWidgetList and the device is online; the address name shows "--" even though the
            // address is known.
            if (!WidgetAddressStore.appWidgetList.contains(currentKey) && UtilsLib.isNetworkConnect(context)) {
                isRunService = true;
                requestWidgetRefresh(context, address, null);
            }
            views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            views.setImageViewResource(R.id.wfr_iv_widget_summary, Utils.getWeatherIconRes(""));
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
            views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
            views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        }

        // Bind actions
        PendingIntent buttonWidget_NEXT = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent buttonWidget_PREVIOUS = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent buttonWidget_REFRESH = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.wfr_iv_next_widget, buttonWidget_NEXT);
        views.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, buttonWidget_PREVIOUS);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, buttonWidget_REFRESH);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
        // Previous/next arrows appear only when more than one address exists to page through.
        if (addressCount <= 1) {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
        }
        // Whether the widget has a stored address decides between the static refresh icon and the
        // animation; isRunService below can still force the animation.
        if (!WidgetAddressStore.hasAddress(appWidgetId)) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);

        }
        if (isRunService) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }
        // Clicks to open app
        Intent launcher = new Intent(context, ConfigScreen.class);
        // PendingIntents are matched by Intent.filterEquals, which compares the action but not
        // extras. Using the widget id as the action keeps one PendingIntent per widget even though
        // every request code is 0, and FLAG_UPDATE_CURRENT refreshes its location extra.
        launcher.setAction(String.valueOf(appWidgetId));
        launcher.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        // CLEAR_TASK with NEW_TASK starts ConfigScreen in a fresh task, dropping any existing
        // activities of that task.
        launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int pendingIntentFlag = Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launcher, pendingIntentFlag);
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, pendingIntent);

        // The single commit of everything set above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class getWidgetClass() {
        // This returns the provider class itself as the widget class.
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        // Two rows for this provider.
        return 2;
    }


    @Override
    public void updateWidget(Context context, AppWidgetManager mgr, final int appWidgetId) {
        // Created lazily and kept in the inherited field; WeatherFetchTask reads the same pager
        // later.
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        // Returns the position of the address this widget last showed; it is passed to the pager
        // to pick the address.
        int index = WidgetAddressStore.getAddressPosition(context, appWidgetId);

        Address address = pager.selectAddress(context, index, appWidgetId);

        final RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        // Without an address no fetch is started; the placeholder uses its own layout, and the
        // views built from selectLayout are discarded.
        if (address == null) {
            RemoteViews rv = buildPlaceholderViews(context, appWidgetId);

            mgr.updateAppWidget(appWidgetId, rv);

            return;
        }

        // The key is built from latitude and longitude; the same key is used for the weather
        // lookup and for the appWidgetList check in renderWidget.
        final String currentKey = Utils.getLocationKey(
                address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng()
        );

        weatherTask = new WeatherFetchTask(context, mgr, appWidgetId, views, address, currentKey);

        // The array argument is a dummy; fetchWeather ignores it and uses the stored currentKey.
        weatherTask.execute(new String[]{""});
    }

    // Views shown when no address is available
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        // Always uses the plain 4x2 layout, whatever selectLayout would pick for this device.
        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.layout_widget_4x2
        );

        // Date
        views.setTextViewText(
                R.id.wfr_tv_widget_date,
                UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context))
        );

        // Empty text
        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");

        // Placeholders
        views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
        views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
        views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
        // A transparent drawable leaves the icon area blank instead of showing a default weather
        // icon.
        views.setImageViewResource(R.id.wfr_iv_widget_summary, R.drawable.trnsp_transprent);

        // Time
        if (timeFormat.equals("12h")) {
            // Unlike renderWidget, 12-hour time goes into the hour field as one string with its
            // marker, and the AM/PM field stays empty.
            views.setTextViewText(
                    R.id.wfr_tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")
            );
        } else {
            views.setTextViewText(
                    R.id.wfr_tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm")
            );
        }
        applyLocalClock(views);

        Intent launcher = new Intent(context, ConfigScreen.class);
        launcher.setAction(String.valueOf(appWidgetId));
        // Passes the widget id as an extra instead of a location name, since no address exists
        // yet.
        launcher.putExtra("appWidgetId", appWidgetId);
        // Without CLEAR_TASK here, an existing task is kept and only the activities above
        // ConfigScreen are cleared.
        launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent clickIntent = PendingIntent.getActivity(
                context,
                0,
                launcher,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, clickIntent);
        return views;
    }

    // Loads the weather in the background, then renders the widget
    private class WeatherFetchTask extends AsyncTask {
        /**
         * Captures everything renderWidget needs, so the render after loading targets the same
         * widget, views and address that started the task.
         */
        private Context context;
        private AppWidgetManager mgr;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String currentKey;

        public WeatherFetchTask(
                Context context, AppWidgetManager mgr,
                int appWidgetId, RemoteViews views, Address address, String currentKey) {
            this.context = context;
            this.mgr = mgr;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.currentKey = currentKey;
        }

        /**
         * The key argument is ignored; the lookup always uses the captured location key.
         */
        protected WeatherEntity fetchWeather(String... key) {
            return pager.getWeather(context, currentKey);
        }

        protected void showWeather(WeatherEntity mData) {
            renderSafely(context, mgr, appWidgetId, views, address, currentKey, mData);
        }

        /**
         * Runs on a worker thread, keeping the weather lookup off the main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchWeather((String[]) params);
        }

        /**
         * Runs on the main thread. A null result is passed through, so renderWidget shows
         * placeholders and may request a refresh.
         */
        @Override
        protected void onPostExecute(Object mData) {
            showWeather((WeatherEntity) mData);
        }
    }

}
