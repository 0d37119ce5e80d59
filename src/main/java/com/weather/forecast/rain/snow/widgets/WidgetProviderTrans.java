/*
 * Renders a one-row weather widget for the address chosen for each widget id. updateWidget selects
 * the address and shows an error layout when there is none. Otherwise it starts a WidgetLoadTask,
 * which loads weather through pager off the main thread and hands the result to renderSafely on
 * the main thread. renderWidget fills the clock, date and address, and takes current-hour
 * conditions from the entity's current block or its hourly list. It requests a refresh when data
 * is missing or stale, wires the navigation, refresh and open-app taps, and pushes the views to
 * the AppWidgetManager.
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
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.WeatherWidgetBackgrounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import widget.BaseWidgetProvider;

public class WidgetProviderTrans extends BaseWidgetProvider {
    /**
     * Holds only the most recent task, and each updateWidget call replaces it without cancelling
     * an earlier one.
     */
    private WidgetLoadTask loadTask = null;

    public int getLayoutId(Context context) {
        return R.layout.layout_widget_trans_3x2;
    }


    @Override
    protected void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey, WeatherEntity weatherEntity) {
        onViewsReady(views);
        String day = DateTimeUtils.formatCurrentDateWithPattern(context, "EEE") + " " + DateTimeUtils.formatCurrentMonthDayLocale(context);
        // The device offset is the raw zone offset plus DST savings when the present moment falls
        // in daylight time. For example, 3600000 + 3600000 = 7200000 ms for a zone one hour ahead
        // of UTC in summer.
        TimeZone phoneTimezone = TimeZone.getDefault();
        int offsetmilisec = phoneTimezone.getRawOffset();
        if (phoneTimezone.inDaylightTime(Calendar.getInstance().getTime())) {
            offsetmilisec += phoneTimezone.getDSTSavings();
        }
        String now = DateTimeUtils.formatCurrentTime(offsetmilisec, "HH:mm");
        if (timeFormat.equals("12h")) {
            now = DateTimeUtils.formatCurrentTime(offsetmilisec, "hh:mm a");
        }
        views.setTextViewText(R.id.wfr_tv_date_time, now);
        applyLocalClockFormat(views, "hh:mm a", "HH:mm");
        views.setTextViewText(R.id.wfr_tv_day_widget, day);
        views.setTextViewText(R.id.wfr_tv_address_widget, address.getFormatted_address());


        boolean isRefreshed = false;
        if (weatherEntity != null) {
            int offset = 0;
            try {
                // The entity's offset is parsed as hours, so "5.5" becomes 5.5 * 3600000 =
                // 19800000 ms. If it does not parse, offset stays 0 and the hour matching below
                // runs at UTC.
                float off = Float.parseFloat(weatherEntity.getOffset());
                offset = (int) (off * 60 * 60 * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // From here on the location's offset replaces the device's, so hour keys compare times
            // at the weather location rather than on the phone.
            if (offset != offsetmilisec) {
                offsetmilisec = offset;
            }
            DateTimeUtils.formatCurrentTime(offsetmilisec, "HH:mm");
            if (timeFormat.equals("12h")) {
                DateTimeUtils.formatCurrentTime(offsetmilisec, "hh:mm a");
            }

            boolean isUsedHour = false;
            DataHour usedHour = null;
            // Both times are reduced to a yyMMddHH key, so the current block counts as current
            // when it falls in the same clock hour at the location. For example, 14:05 and 14:50
            // on one day give the same key. Entity times are in seconds, hence the * 1000L.
            String hourStr = DateTimeUtils.formatCurrentTime(offsetmilisec, "yyMMddHH");
            String currentlyStr = DateTimeUtils.formatWithPattern(weatherEntity.getCurrently().getTime() * 1000L, offsetmilisec, "yyMMddHH");
            // When the current block belongs to another hour, or its key is null, the hourly list
            // is scanned for the first entry whose key equals the present hour. Null entries are
            // skipped.
            if (currentlyStr == null || !hourStr.equals(currentlyStr)) {
                ArrayList<DataHour> listHours = new ArrayList<>();
                ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
                for (int j = 0; j < hours.size(); j++) {
                    DataHour dataHour = hours.get(j);
                    if (dataHour != null) {
                        String formatted_timeS = DateTimeUtils.formatWithPattern(dataHour.getTime() * 1000L, offsetmilisec, "yyMMddHH");
                        if (hourStr.equals(formatted_timeS)) {
                            isUsedHour = true;
                            usedHour = dataHour;
                            break;
                        }
                    }
                }
                // If no hourly entry matches, none of the weather fields are set, and this branch
                // requests no refresh.
                if (isUsedHour) {
                    views.setTextViewText(R.id.wfr_tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.wfr_tv_summary_widget, Utils.getLocalizedSummary(usedHour.getSummary(), context));
                    views.setImageViewResource(R.id.wfr_iv_weather_status_widget, Utils.getWeatherIconRes(usedHour.getIcon()));
                    // Stored temperatures are treated as Fahrenheit. For "C" the value is rounded,
                    // converted, then rounded again, while "F" shows it rounded once, e.g. 71.6
                    // shows as 72.
                    if (temperatureUnit.equals("C")) {
                        views.setTextViewText(R.id.wfr_tv_temperature_widget, "" + Math.round(Utils.convertFahrenheitToCelsius(Math.round(usedHour.getTemperature()))));
                        views.setTextViewText(R.id.wfr_tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.wfr_tv_temperature_widget, "" + Math.round(usedHour.getTemperature()));
                        views.setTextViewText(R.id.wfr_tv_temperature_type, "O F");
                    }
                    views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);

                    //check last updated
                    long diff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                    // Only the hourly fallback path checks staleness. Data updated 600000 ms (ten
                    // minutes) or more ago requests a refresh for this address, while the current
                    // values stay on screen.
                    boolean isOutOfDate = diff >= 600000L;
                    if (isOutOfDate) {
                        requestWidgetRefresh(context, address, null);
                    }
                }
            } else {
                // The current block covers the present hour, so it is shown directly, with the
                // same unit handling as the hourly branch.
                views.setTextViewText(R.id.wfr_tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.wfr_tv_summary_widget, Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.wfr_iv_weather_status_widget, Utils.getWeatherIconRes(weatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.wfr_tv_temperature_widget, "" + Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.wfr_tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.wfr_tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.wfr_tv_temperature_type, "O F");
                }
                views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);
            }
        } else {
            // No weather is available yet. A refresh is requested unless this location key is
            // already in WidgetAddressStore.appWidgetList, and the fields get placeholders in the
            // meantime.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey)) {
                isRefreshed = true;
                requestWidgetRefresh(context, address, null);
            }
            views.setTextViewText(R.id.wfr_tv_address_widget, "--");
            views.setTextViewText(R.id.wfr_tv_summary_widget, "--");
            views.setImageViewResource(R.id.wfr_iv_weather_status_widget, Utils.getWeatherIconRes(""));
            views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));
            views.setTextViewText(R.id.wfr_tv_temperature_widget, "");
            views.setTextViewText(R.id.wfr_tv_temperature_type, "");
        }


        // Each of the next, previous and refresh buttons gets its own action intent for this
        // widget id from createActionIntent.
        PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent prevPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");


        views.setOnClickPendingIntent(R.id.wfr_iv_next_widget, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, prevPendingIntent);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, refreshPendingIntent);

        DebugLog.loge("isWidgetRefreshing: " + WidgetAddressStore.hasAddress(appWidgetId));
        // While the store holds an address for this widget id, the refresh button is replaced by
        // its animated form. isRefreshed forces the same state whenever the branch above has just
        // requested a refresh, whatever the store reports.
        if (WidgetAddressStore.hasAddress(appWidgetId)) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        }
        if (isRefreshed) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        // Setting the action to the widget id makes each widget's intent distinct under
        // Intent.filterEquals. Without it, the PendingIntents that share request code 0 and
        // FLAG_UPDATE_CURRENT would overwrite each other's KEY_LOCATION_WIDGET extra across
        // widgets.
        Intent activityIntent = new Intent(context, ConfigScreen.class);
        activityIntent.setAction(String.valueOf(appWidgetId));
        activityIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.wfr_ll_widget, activityPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public Class getWidgetClass() {
        return WidgetProviderTrans.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // pager is created on the first update. The position stored for this widget id selects
        // which address it returns.
        if (pager == null) pager = new WidgetAddressController();
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // A null address means no address could be selected, so the error layout is pushed and no
        // load starts.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, createErrorViews(context, appWidgetId));
        } else {
            // The key is derived from the address's latitude and longitude and is the same key
            // renderWidget checks against appWidgetList.
            String locationKey = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            loadTask = new WidgetLoadTask(context, appWidgetManager, appWidgetId, views, address, locationKey);
            // The single empty string only fills the varargs parameter, and loadWeather ignores
            // its params.
            loadTask.execute(new String[]{""});
        }

    }

    /**
     * Raw AsyncTask: doInBackground runs loadWeather off the main thread. onPostExecute casts the
     * result back on the main thread and passes it on, including null when no weather was found.
     */
    private class WidgetLoadTask extends AsyncTask {

        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;


        public WidgetLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        protected WeatherEntity loadWeather(String... params) {
            return pager.getWeather(context, locationKey);
        }

        protected void applyWeather(WeatherEntity weatherEntity) {
            renderSafely(context, appWidgetManager, appWidgetId, views, address, locationKey, weatherEntity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadWeather((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyWeather((WeatherEntity) o);
        }
    }

    /**
     * Builds a stand-alone layout for a widget with no address. It shows a not-found message, the
     * device's current date and time in the chosen 12h or 24h form, placeholders elsewhere, and a
     * tap target that opens ConfigScreen.
     */
    public RemoteViews createErrorViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_trans_3x2);
        views.setTextViewText(R.id.wfr_tv_address_widget, context.getString(R.string.wfr_lbl_location_not_found));
        views.setTextViewText(R.id.wfr_tv_day_widget, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        views.setTextViewText(R.id.wfr_tv_summary_widget, "--");
        views.setTextViewText(R.id.wfr_tv_temperature_widget, "--");
        views.setTextViewText(R.id.wfr_tv_temp_max, "--");
        views.setTextViewText(R.id.wfr_tv_temp_min, "--");
        views.setImageViewResource(R.id.wfr_iv_weather_status_widget, R.drawable.wfr_ic_widget_current_loading);
        // In 12h mode the time and its AM/PM marker go into separate text views. In 24h mode the
        // marker view is blanked.
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_date_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.wfr_tv_date_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_time_type, "");
        }
        applyLocalClock(views);

        Intent activityIntent = new Intent(context, ConfigScreen.class);
        activityIntent.setAction(String.valueOf(appWidgetId));
        activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unlike renderWidget's intent, this one omits FLAG_ACTIVITY_CLEAR_TASK and carries the
        // widget id as EXTRA_APPWIDGET_ID instead of the address.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.wfr_ll_widget, activityPendingIntent);
        return views;
    }
}
