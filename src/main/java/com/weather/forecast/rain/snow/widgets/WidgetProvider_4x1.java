/*
 * Renders a one-row weather widget. updateWidget picks the address saved for the widget's position
 * and then either shows placeholder views or starts WeatherLoadTask. The task loads weather off
 * the main thread and passes the result, possibly null, to the base class's renderSafely.
 * renderWidget, the override here, fills clock, date and address from the device, then overwrites
 * them with the location's time zone and current conditions when weather exists. Without weather
 * it shows dashes and may request a refresh. It then wires the click actions and pushes the views
 * to AppWidgetManager; the task reads the shared pager field, which updateWidget creates if it is
 * absent.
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

public class WidgetProvider_4x1 extends BaseWidgetProvider {

    /**
     * Holds only the task started last; each updateWidget call replaces the reference, so earlier
     * tasks stay untracked while they run.
     */
    private WeatherLoadTask loadTask = null;

    /**
     * The first matching base-class check wins, in the order expanded, standard, compact; when
     * none match, the plain 4x1 layout is used.
     */
    public int getLayoutId(Context context) {
        if (isExpandedLayout(context)) {
            return R.layout.layout_widget_4x1_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.layout_widget_4x1_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.layout_widget_4x1_hl;
        } else {
            return R.layout.layout_widget_4x1;
        }
    }

    @Override
    protected void renderWidget(Context context,
                                AppWidgetManager appWidgetManager,
                                int appWidgetId,
                                RemoteViews views,
                                Address address, String locationKey,
                                WeatherEntity weatherEntity) {
        onViewsReady(views);
        // Device time goes in first as 24-hour text with an empty AM/PM field; the 12h setting
        // overwrites both, so 14:05 becomes "02:05" plus "PM". These values stand only if no
        // weather entity is available.
        views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.wfr_tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        applyLocalClock(views);
        views.setTextViewText(R.id.wfr_tv_widget_date,
                formatDateLabel(context, TimeZone.getDefault().getID())
        );
        views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
        // An empty icon key gives the default background, which is replaced below once current
        // conditions are known.
        views.setImageViewResource(R.id.wfr_iv_default_background_widget, WeatherWidgetBackgrounds.getWidgetBackground(""));

        // Becomes true only in the no-weather branch when a refresh is actually requested; at the
        // end it forces the animated refresh icon over the static one.
        boolean refreshing = false;
        if (weatherEntity != null) {
            int offsetMillis = 0;
            try {
                // Offset arrives as hours, possibly fractional: "5.5" gives 5.5 * 3600000 =
                // 19800000 ms. A null or unparsable value throws and leaves offsetMillis at 0 for
                // the time zone below to set.
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            try {
                // The offset of the device or location time zone takes precedence over the reported one
                if (address.isCurrentAddress) {
                    // For the device's own location the offset is the raw offset plus DST savings
                    // when now falls in daylight time. For example, a raw 3600000 ms in summer
                    // becomes 7200000 ms.
                    int localOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        localOffset += TimeZone.getDefault().getDSTSavings();
                    }
                    if (offsetMillis != localOffset) {
                        offsetMillis = localOffset;
                    }
                } else {
                    // TimeZone.getTimeZone returns GMT for an unknown ID, so an unrecognized zone
                    // yields offset 0 rather than the parsed value. An exception here is logged
                    // and keeps the parsed offset.
                    TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int localOffset = timeZone.getRawOffset();
                    if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                        localOffset += timeZone.getDSTSavings();
                    }
                    if (offsetMillis != localOffset) {
                        offsetMillis = localOffset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Date label switches to the location's time zone, replacing the device-zone label set
            // above.
            views.setTextViewText(R.id.wfr_tv_widget_date,
                    formatDateLabel(context, weatherEntity.getTimezone())
            );
            // The clock is redrawn from offsetMillis, so it shows the location's time instead of
            // device time; the 12h check then splits it into hour and AM/PM as before.
            views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offsetMillis, "HH:mm"));
            views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.wfr_tv_widget_hour, DateTimeUtils.formatCurrentTime(offsetMillis, "hh:mm"));
                views.setTextViewText(R.id.wfr_tv_widget_hour_type, DateTimeUtils.formatCurrentTime(offsetMillis, "a"));
            }
            applyClockZone(views, weatherEntity.getTimezone());
            views.setTextViewText(R.id.wfr_tv_widget_address_name, address.getFormatted_address());
            views.setTextViewText(R.id.wfr_tv_widget_summary,
                    Utils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context)
            );
            views.setImageViewResource(R.id.wfr_iv_widget_summary,
                    getWeatherIconRes(
                            weatherEntity.getCurrently().getSummary(),
                            weatherEntity.getCurrently().getIcon()
                    )
            );
            views.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon())
            );
            // The unit label "F" marks the stored value as Fahrenheit. It is rounded before
            // conversion and again after, so 71.6 becomes 72, then 22.2, then 22.
            if (temperatureUnit.equals("C")) {
                views.setTextViewText(R.id.wfr_tv_widget_temperature,
                        String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "C");
            } else {
                views.setTextViewText(R.id.wfr_tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "F");
            }

            // Clearing the bitmap leaves only the resource background set just above visible.
            views.setImageViewBitmap(R.id.wfr_iv_background_widget, null);

            {
                try {
                    Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
                } catch (NumberFormatException ignored) {
                }
            }

            // Data older than 10 minutes (600000 ms) triggers a refresh request when the network
            // is up; this render still shows the older values.
            if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 10 * 60 * 1000) {
                if (UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address, null);
                }
            }

        } else {
            // Keys already in WidgetAddressStore.appWidgetList, or no network, skip the request,
            // and refreshing stays false.
            if (!WidgetAddressStore.appWidgetList.contains(locationKey) && UtilsLib.isNetworkConnect(context)) {
                refreshing = true;
                requestWidgetRefresh(context, address, null);
            }
            views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
            views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
            views.setImageViewResource(R.id.wfr_iv_widget_summary,
                    Utils.getWeatherIconRes("")
            );
            views.setImageViewResource(R.id.wfr_iv_default_background_widget,
                    WeatherWidgetBackgrounds.getWidgetBackground("")
            );
            views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
            views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        }

        // Each action name is the package name joined directly to the suffix with no separator;
        // the receiving side must match these exact strings.
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.wfr_iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.wfr_iv_previous_widget, previousIntent);
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, refreshIntent);
        // The animation icon gets its own intent with fixed request code 11 and action "fake"
        // instead of the widget id used by the other buttons.
        views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

        // addressCount comes from the base class; with one address or none, paging arrows are
        // hidden.
        if (addressCount <= 1) {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_previous_widget, View.VISIBLE);
        }

        // Whether the widget has a stored address decides between the static refresh button and
        // the animation. The refreshing flag below overrides this and shows the animation.
        if (!WidgetAddressStore.hasAddress(appWidgetId)) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
        } else {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }
        if (refreshing) {
            views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent configIntentTmp = new Intent(context, ConfigScreen.class);
        // The widget id as action makes the intents of different widgets unequal under Intent
        // comparison. Otherwise request code 0 with FLAG_UPDATE_CURRENT would make all widgets
        // share one PendingIntent and its latest extra.
        configIntentTmp.setAction(String.valueOf(appWidgetId));
        configIntentTmp.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        configIntentTmp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntentTmp, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, configPendingIntent);
        // Must come last: every view change above only takes effect when the RemoteViews are sent
        // here.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Runs on the caller's thread. With a null address, placeholder views are shown at once;
     * otherwise rendering happens later when the load task finishes.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (pager == null) {
            pager = new WidgetAddressController();
        }
        // The saved position selects one of the addresses the pager can page through for this
        // widget.
        int position = WidgetAddressStore.getAddressPosition(context, appWidgetId);
        Address address = pager.selectAddress(context, position, appWidgetId);

        // Built with the size-specific layout; the placeholder path discards it and uses the plain
        // 4x1 layout.
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            rv = buildPlaceholderViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        } else {
            // The key derived from latitude and longitude is what the pager uses to look up
            // weather for this address.
            String locationKey = Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            loadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, rv, address, locationKey);
            // The string argument is ignored; loadWeather uses only the fields captured in the
            // constructor.
            loadTask.execute("");
        }
    }

    /**
     * Unlike renderWidget, the time here is a single "hh:mm a" or "HH:mm" string with an empty
     * AM/PM field. The config intent carries EXTRA_APPWIDGET_ID and omits
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_4x1);
        views.setTextViewText(R.id.wfr_tv_widget_date,
                UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + Utils.getDateFormatPattern(context)));

        views.setTextViewText(R.id.wfr_tv_widget_hour_type, "");
        views.setTextViewText(R.id.wfr_tv_widget_temp_unit, "");
        views.setTextViewText(R.id.wfr_tv_widget_address_name, "--");
        views.setTextViewText(R.id.wfr_tv_widget_temperature, "--");
        views.setTextViewText(R.id.wfr_tv_widget_summary, "--");
        views.setImageViewResource(R.id.wfr_iv_widget_summary,
                R.drawable.wt_ic_no_data
        );
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.wfr_tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")
            );
        } else {
            views.setTextViewText(R.id.wfr_tv_widget_hour,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm")
            );
        }
        applyLocalClock(views);

        Intent configIntent = new Intent(context, ConfigScreen.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.wfr_rl_widget, configPendingIntent);
        return views;
    }

    /**
     * Carries everything renderSafely needs, because the result arrives after updateWidget has
     * returned. The views object is the one built in updateWidget with the size-specific layout.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        /**
         * Runs on a background thread, so the weather lookup does not block widget updates on the
         * main thread.
         */
        @Override
        protected WeatherEntity doInBackground(String... params) {
            return loadWeather(params);
        }

        protected WeatherEntity loadWeather(String... params) {
            return pager.getWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            showWeather(weatherEntity);
        }

        protected void showWeather(WeatherEntity weatherEntity) {
            renderSafely(context, appWidgetManager, appWidgetId, views, address, locationKey, weatherEntity);
        }
    }
}
