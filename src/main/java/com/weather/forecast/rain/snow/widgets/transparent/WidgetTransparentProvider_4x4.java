/*
 * Fills a four-row transparent weather widget for one widget id. updateWidget finds the address
 * saved for the widget. With no address it pushes a not-found card at once; otherwise it loads
 * weather on an AsyncTask, and the result goes back to the base class's renderSafely on the main
 * thread. renderWidget writes the address, date, clock, current conditions, today's high and low,
 * humidity, UV, moon phase, precipitation and wind. It also hooks up the hourly and daily lists,
 * chooses which refresh icon shows and pushes the views with updateAppWidget. The pager
 * controller, temperatureUnit and timeFormat are state inherited from BaseWidgetProvider.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    /**
     * Most recent weather task started by updateWidget; each update replaces it with a new task.
     */
    private WidgetWeatherTask_4x4 loadTask = null;

    @Override
    public Class getWidgetClass() {
        // This provider is returned as its own widget class, so the base class targets this same
        // class.
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Returns the layout for the first check that passes, in the order expanded, standard,
     * compact, so a device that passes several checks gets the earliest one; if none passes, the
     * plain 4x4 layout is used. RemoteViews are filled by view id, so every variant needs the same
     * wfr_ ids that renderWidget and buildNotFoundViews write to.
     */
    public int chooseLayout(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_transparent_4x4_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.layout_widget_transparent_4x4_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.layout_widget_transparent_4x4_hl;
        } else {
            return R.layout.layout_widget_transparent_4x4;
        }
    }

    /**
     * The controller is created on first use and then reused. The position stored for this widget
     * id chooses which address the widget shows.
     */
    @Override
    public void updateWidget(Context mContext, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        int index = WidgetAddressStore.getAddressPosition(mContext, appWidgetId);
        Address address = pager.selectAddress(mContext, index, appWidgetId);

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), chooseLayout(mContext));

        // Without an address no weather can be looked up, so the not-found card is pushed right
        // away and no task is started.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildNotFoundViews(mContext, appWidgetId));
        } else {
            // The key is built from the address coordinates. It is the lookup key passed to
            // getWeather and also the key checked against appWidgetList when no data comes back.
            String locationKey = Utils.getLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            loadTask = new WidgetWeatherTask_4x4(mContext, appWidgetManager, appWidgetId, rv, address, locationKey);
            // An AsyncTask instance can be executed only once, so every update builds a fresh
            // task; the string argument is not read by doInBackground.
            loadTask.execute("");
        }
    }

    /**
     * Carries the widget id, views, address and key across the thread hop: the weather lookup runs
     * off the main thread, and onPostExecute runs back on the main thread.
     */
    private class WidgetWeatherTask_4x4 extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private int appWidgetId;
        private AppWidgetManager manager;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WidgetWeatherTask_4x4(Context context, AppWidgetManager manager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.manager = manager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params1) {
            // A null result is passed on unchanged; renderWidget treats null as the no-data case
            // and shows placeholders.
            return pager.getWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Hands the loaded weather to the base class together with the views and address
            // captured when the task was created.
            renderSafely(context, manager, appWidgetId, views, address, locationKey, weatherEntity);
        }
    }

    /**
     * Fills the views either from loaded weather or from placeholders, then wires the click
     * intents in both cases and ends with a single updateAppWidget call. needRefresh records
     * whether the no-data branch requested a refresh, so the animated icon can be forced on below.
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
                // Converts an offset given in hours to milliseconds. For example, "5.5" becomes
                // 5.5 × 3,600,000 = 19,800,000 ms. If the parse fails, the catch keeps timecal at
                // 0 until the zone offset below replaces it.
                timecal = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Whenever this block completes, the zone offset replaces the parsed offset, so the
            // parsed value is kept only if the zone lookup throws. The device zone is used for the
            // current location and the weather data's zone id for any other address. Example: raw
            // offset +1 h during daylight time with 1 h of DST savings gives 3,600,000 + 3,600,000
            // = 7,200,000 ms.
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
            // Replaces the device-zone date label set earlier with a label in the location's zone.
            remoteViews.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, weatherEntity.getTimezone()));
            remoteViews.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            // Humidity arrives as a fraction: 0.64 × 100 = 64.0, which rounds to 64 and shows as
            // 64%.
            remoteViews.setTextViewText(R.id.wfr_tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            remoteViews.setTextViewText(R.id.wfr_tv_uv_index, Utils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
            remoteViews.setImageViewResource(R.id.wfr_iv_summary,
                    getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
            // Daily entry 0 supplies the moon phase as text, which is parsed to a double before
            // the icon lookup; the same entry gives the high and low below.
            remoteViews.setImageViewResource(R.id.wfr_iv_moon_phases,
                    Utils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Temperatures arrive in Fahrenheit. Each one is rounded to a whole degree, converted
            // when the unit is C, and then rounded again. In any other unit the rounded Fahrenheit
            // value is shown.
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

            // In 12h mode the clock is split into hh:mm and the AM/PM marker; in 24h mode it uses
            // HH:mm and sets the marker view to empty text.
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
            // Builds text such as (type) 40%: the type in parentheses is added only when one is
            // present, then a space and the chance. A null chance counts as 0 and an unparsable
            // one appends 0, so the view always ends in %; with no type it reads " 0%".
            StringBuilder precipText = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                precipText.append("(");
                precipText.append(Utils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                precipText.append(")");
            }
            try {
                String chanceRain = weatherEntity.getCurrently().getPrecipProbability();
                if (chanceRain == null) {
                    chanceRain = "0";
                }
                precipText.append(" ");
                precipText.append((int) (Float.parseFloat(chanceRain) * 100));
            } catch (NumberFormatException e) {
                precipText.append(" 0");
            }
            precipText.append("%");
            remoteViews.setTextViewText(R.id.wfr_tv_rain_probability, precipText.toString());
            remoteViews.setTextViewText(R.id.wfr_tv_wind,
                    formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
            // Refresh when the cached data is at least ten minutes old
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 600000L && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, currentAddress, null);
            }
            // List adapters are bound to the views before the lists are told that their data
            // changed.
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            Utils.notifyWidgetListsChanged(context, appWidgetId);
        } else {
            // A refresh is requested only when this location key is not yet in appWidgetList and
            // the network is up; needRefresh then keeps the animated icon visible.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                needRefresh = true;
                requestWidgetRefresh(context, currentAddress, null);
            }
            // With no data every field shows dashes, and the date and time come from the device
            // clock rather than a location zone.
            remoteViews.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            remoteViews.setTextViewText(R.id.wfr_tv_summary, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_temp_min, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_wind, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_rain_probability, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_humidity, "--");
            remoteViews.setTextViewText(R.id.wfr_tv_uv_index, "--");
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

        // The refresh button and both list templates carry this widget id, so taps on different
        // widgets stay separate. Items in the hourly and daily lists fill in these templates.
        PendingIntent pendingRefresh = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
        PendingIntent pendingHourly = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDaily = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, pendingRefresh);
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_hourly_list, pendingHourly);
        remoteViews.setPendingIntentTemplate(R.id.wfr_widget_daily_list, pendingDaily);

        // The animated icon gets its own intent, with the fixed id 11 and the action fake, instead
        // of the refresh action the static button uses.
        PendingIntent piRefreshAnim = createActionIntent(context, 11, "fake");
        remoteViews.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, piRefreshAnim);

        // Exactly one refresh icon is visible: the animated one while WidgetAddressStore has an
        // entry for this widget id, and the static button otherwise.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }

        // Runs after the check above, so a refresh requested in this call shows as in progress
        // even if the store has no entry yet.
        if (needRefresh) {
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        // Request code 0 is shared, and PendingIntents are matched on the intent's action and
        // target, not on extras. Setting the action to the widget id keeps one intent per widget,
        // so FLAG_UPDATE_CURRENT does not overwrite another widget's location name.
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
     * Placeholder card for a widget with no address, showing the not-found label, dashes and the
     * device clock; unlike renderWidget it sets no refresh or list intents. Its tap passes the
     * widget id as EXTRA_APPWIDGET_ID instead of a location name, and it leaves out
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), chooseLayout(context));
        remoteViews.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));
        remoteViews.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.wfr_tv_summary, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_wind, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_humidity, "--");
        remoteViews.setTextViewText(R.id.wfr_tv_uv_index, "--");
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
        // Uses the same per-widget action as renderWidget, so the configuration intent of each
        // widget stays distinct.
        i.setAction(String.valueOf(appWidgetId));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.wfr_rl_widget, pi);
        return remoteViews;
    }
}
