/*
 * Draws a 5x3 home-screen weather widget for the address saved for each widget id. updateWidget
 * looks up the widget's stored position, resolves an address through the shared pager (a
 * WidgetAddressController), and builds RemoteViews with the layout chosen by selectLayout. With no
 * address it shows a bare layout that opens ConfigScreen. Otherwise a WeatherLoadTask fetches
 * cached weather off the main thread and hands it to the base class's renderSafely. renderWidget
 * fills the views with data or "--" placeholders, wires the click intents and pushes the result,
 * reading the base-class fields timeFormat, temperatureUnit and addressCount.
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
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import widget.BaseWidgetProvider;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    /**
     * Only the most recently started task is kept; each updateWidget call overwrites this
     * reference.
     */
    private WeatherLoadTask loadTask = null;
    /**
     * The checks run in order (expanded, standard, compact) and the first match wins, so if more
     * than one is true the earlier branch decides; the plain 5x3 layout is the fallback.
     */
    public int selectLayout(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_5x3_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.layout_widget_5x3_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.layout_widget_5x3_hl;
        } else {
            return R.layout.layout_widget_5x3;
        }
    }

    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews rv, Address address, String locationKey, WeatherEntity weatherEntity) {
        onViewsReady(rv);
        // Starts with a 24-hour device-local clock and an empty AM/PM label; 12h mode overwrites
        // both, and loaded weather later replaces them with the location's time.
        rv.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        rv.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        if (this.timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        applyLocalClock(rv);
        // The device zone gives a first date label; the branch with weather data replaces it using
        // the weather's own timezone.
        rv.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
        rv.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
        // Passing an empty icon name gives the default background; with data it is replaced by one
        // matched to the current icon.
        rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
        // Set only when the no-data branch starts a fetch; near the end it forces the refresh
        // spinner to show.
        boolean isLoading = false;
        int offset = 0;
        if (weatherEntity != null) {
            // Today's entry, used for sunrise and sunset; the daily list must hold at least one
            // item.
            DataDay dataDaily = weatherEntity.getDaily().getData().get(0);
            try {
                float offsetTimeZoneTmp = Float.parseFloat(weatherEntity.getOffset());
                // Weather offset is in hours, possibly fractional; convert to milliseconds.
                // Example: "5.5" becomes 5.5 * 3600000 = 19800000 ms. If parsing fails, offset
                // stays 0 until the zone offset below replaces it.
                offset = (int) (offsetTimeZoneTmp * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The offset from timezone rules replaces the parsed one whenever this block succeeds.
            // For the current address the device zone is used, otherwise the weather's zone; DST
            // savings are added while in daylight time. Example: a zone with raw offset 3600000 in
            // DST with 3600000 savings gives 7200000. An unknown zone ID makes
            // TimeZone.getTimeZone return GMT, giving 0.
            try {
                if (address.isCurrentAddress) {
                    int offsetNew = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        offsetNew += TimeZone.getDefault().getDSTSavings();
                    }
                    // The comparison only guards the assignment; after it offset equals offsetNew
                    // either way.
                    if (offset != offsetNew) {
                        offset = offsetNew;
                    }
                } else {
                    int offsetNew = TimeZone.getTimeZone(weatherEntity.getTimezone()).getRawOffset();
                    if (TimeZone.getTimeZone(weatherEntity.getTimezone()).inDaylightTime(Calendar.getInstance().getTime())) {
                        offsetNew += TimeZone.getTimeZone(weatherEntity.getTimezone()).getDSTSavings();
                    }
                    if (offset != offsetNew) {
                        offset = offsetNew;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            rv.setTextViewText(R.id.wfr_tv_widget_date, formatDateLabel(context, weatherEntity.getTimezone()));
            // Humidity arrives as a fraction; 0.634 becomes 63.4 and rounds to "63%".
            rv.setTextViewText(R.id.wfr_tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            rv.setTextViewText(R.id.wfr_tv_uv_index, Utils.getUvIndexText(context,weatherEntity.getCurrently().getUvIndex()));
            rv.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
            rv.setTextViewText(R.id.wfr_tv_widget_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            rv.setImageViewResource(R.id.wfr_iv_widget_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
            // Sunrise and sunset times are in seconds, so they are multiplied by 1000 to reach
            // milliseconds before the offset is applied.
            if (this.timeFormat.equals("12h")) {
                rv.setTextViewText(R.id.wfr_tv_sunrise, DateTimeUtils.formatWithPattern(dataDaily.getSunriseTime() * 1000L, offset, "hh:mm a"));
                rv.setTextViewText(R.id.wfr_tv_sunset, DateTimeUtils.formatWithPattern(dataDaily.getSunsetTime() * 1000L, offset, "hh:mm a"));
                rv.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offset, "hh:mm"));
                rv.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils.formatCurrentTime(offset, "a"));
            } else {
                rv.setTextViewText(R.id.wfr_tv_sunrise, DateTimeUtils.formatWithPattern(dataDaily.getSunriseTime() * 1000L, offset, "HH:mm"));
                rv.setTextViewText(R.id.wfr_tv_sunset, DateTimeUtils.formatWithPattern(dataDaily.getSunsetTime() * 1000L, offset, "HH:mm"));
                rv.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offset, "HH:mm"));
                rv.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            }
            applyClockZone(rv, weatherEntity.getTimezone());
            // The source values are treated as Fahrenheit: in C mode each is rounded, converted,
            // then rounded again, so rounding happens on both sides of the conversion.
            if (this.temperatureUnit.equals("C")) {
                rv.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                rv.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
                rv.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                rv.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }
            // Clears any bitmap earlier set on the second background view.
            rv.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
            // Builds text such as "(Rain) 35%": the type in brackets when present, then the
            // probability. Probability "0.357" becomes 35 because the int cast truncates; a null
            // probability counts as "0". With no type the text starts with a space, e.g. " 35%".
            StringBuilder popBuilder = new StringBuilder();

            if (!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                popBuilder.append("(")
                        .append(Utils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()))
                        .append(")");
            }

            try {
                popBuilder.append(" ")
                        .append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0"
                                : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                // An unparseable probability shows as " 0%" and does not skip the rest of the
                // rendering.
                popBuilder.append(" 0");
            }
            String rainPro = popBuilder
                    .append("%")
                    .toString();
            rv.setTextViewText(R.id.wfr_tv_rain_probability, rainPro);
            rv.setTextViewText(R.id.wfr_tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
            // Refresh data older than ten minutes when online
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 600000L && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address, null);
            }

            // Adapters are bound first, then the lists are told their data changed so the hourly
            // and daily rows reload.
            bindRemoteAdapters(context, rv, appWidgetId);

            Utils.notifyWidgetListsChanged(context, appWidgetId);
        } else {
            // A fetch starts only if this location key is not already in appWidgetList and the
            // device is online; otherwise the placeholders alone are shown.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                isLoading = true;
                requestWidgetRefresh(context, address, null);
            }
            rv.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            rv.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            rv.setTextViewText(R.id.wfr_tv_humidity, "--");
            rv.setTextViewText(R.id.wfr_tv_uv_index, "--");
            rv.setTextViewText(R.id.wfr_tv_wind, "--");
            rv.setTextViewText(R.id.wfr_tv_rain_probability, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_max, "--");
            rv.setTextViewText(R.id.wfr_tv_temp_min, "--");
            rv.setTextViewText(R.id.wfr_tv_sunrise, "--");
            rv.setTextViewText(R.id.wfr_tv_sunset, "--");
            rv.setImageViewResource(R.id.wfr_iv_widget_summary, Utils.getWeatherIconRes(""));
            rv.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
            rv.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
            rv.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        }
        // Next, previous and refresh each get their own broadcast; the hourly and daily intents
        // act as templates that the list rows fill in.
        PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
        PendingIntent hourlyTemplatePendingIntent = createActionIntent(context,appWidgetId,"com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        PendingIntent dailyTemplatePendingIntent = createActionIntent(context,appWidgetId,"com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
        rv.setOnClickPendingIntent(R.id.wfr_iv_next_widget, nextPendingIntent);
        rv.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, previousPendingIntent);
        rv.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, refreshPendingIntent);
        rv.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, hourlyTemplatePendingIntent);
        rv.setPendingIntentTemplate(R.id.wfr_widget_daily_list, dailyTemplatePendingIntent);

        // The spinner view gets its own pending intent with a fixed request code and action rather
        // than this widget's id.
        rv.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
        // With zero or one saved address there is nothing to page through, so both arrows are
        // hidden.
        if (addressCount <= 1) {
            rv.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
        } else {
            rv.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
        }
        // The spinner replaces the refresh button whenever WidgetAddressStore.hasAddress reports
        // this widget id.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // Runs after the check above so a fetch started in this call always shows the spinner.
        if (isLoading) {
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent configIntent = new Intent(context, ConfigScreen.class);
        // Using the widget id as the action keeps each widget's config intent distinct, since
        // request code 0 is shared and FLAG_UPDATE_CURRENT would otherwise overwrite one widget's
        // extra with another's.
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        rv.setOnClickPendingIntent(R.id.wfr_rl_widget, configPendingIntent);
        // Must come last: nothing set on rv after this push reaches the home screen.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public Class getWidgetClass() {
        // Returns the provider class itself rather than a separate service; the base class uses
        // this to redraw this provider's widgets after the address changes.
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        // Fixed row count reported to the base class.
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created lazily; the same instance serves address lookup here and the weather fetch in
        // WeatherLoadTask.
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        // The saved position picks which of the saved addresses this widget shows; a null result
        // leads to the empty layout.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);
        // Built before the address check, so on the empty path it goes unused.
        RemoteViews rv = new RemoteViews(context.getPackageName(), selectLayout(context));
        if (address == null) {
            RemoteViews rvEmpty = buildEmptyViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rvEmpty);
        } else {
            // The key derived from latitude and longitude identifies the cached weather;
            // renderWidget checks the same key against appWidgetList.
            String key = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            loadTask = new WeatherLoadTask(context,appWidgetManager,appWidgetId,rv,address,key);
            // doInBackground runs on a worker thread and onPostExecute back on the main thread, so
            // rendering happens after this method returns.
            loadTask.execute("");
        }
    }

    /**
     * Shows the device date as "EEE, " plus the app's date pattern and the time in the chosen
     * format; a tap opens ConfigScreen with the widget id as an extra. Unlike the full layout, it
     * does not add FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget_empty);
        rv.setTextViewText(R.id.wfr_tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));
        rv.setImageViewResource(R.id.wfr_iv_background_widget_empty, R.drawable.wt_partly_cloudy_day_widget_bg);
        if (this.timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        }else {
            rv.setTextViewText(R.id.wfr_tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent configIntent = new Intent(context, ConfigScreen.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        rv.setOnClickPendingIntent(R.id.wfr_ll_widget_empty, configPendingIntent);
        return rv;
    }

    /**
     * Holds every argument from updateWidget because rendering happens only once the background
     * fetch ends.
     */
    private class WeatherLoadTask extends android.os.AsyncTask<String,String, WeatherEntity> {
        private Context c;
        private AppWidgetManager awm;
        private int id;
        private RemoteViews rv;
        private Address addr;
        private String loc;
        public WeatherLoadTask(Context context, AppWidgetManager appManager, int appID, RemoteViews rViews, Address address, String key){
            c = context;
            awm = appManager;
            id = appID;
            rv = rViews;
            addr = address;
            loc = key;
        }
        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Runs off the main thread; whatever it returns, null included, is passed on unchanged
            // to onPostExecute.
            return pager.getWeather(c,loc);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread, using the RemoteViews and address captured when the task
            // was created.
            renderSafely(c,awm,id,rv,addr,loc,weatherEntity);
        }
    }
}
