/*
 * Builds and refreshes a transparent 5x3 home-screen weather widget. updateWidget resolves the
 * widget's saved address through the shared pager controller. A WeatherLoadTask then loads weather
 * for that address's coordinate key off the main thread and passes the result to renderSafely.
 * renderWidget fills one RemoteViews with current conditions, local time and click targets, or
 * with "--" placeholders and a refresh request when no weather exists. buildNotFoundViews covers
 * widgets whose address cannot be resolved. The temperatureUnit, timeFormat and pager fields come
 * from the base class and steer every render.
 */
package com.weather.forecast.rain.snow.widgets.transparent;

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
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;
import widget.BaseWidgetProvider;

/**
 * Supplies the layout, class and row count that BaseWidgetProvider needs for this widget size, and
 * fills in the views.
 */
public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {
    /**
     * Holds only the task started by the latest updateWidget call; an earlier task is replaced
     * here, not cancelled, so it still finishes and renders.
     */
    private WeatherLoadTask weatherTask = null;

  /**
   * The checks run in order and the first match wins: expanded, then standard, then compact; if
   * none match, the plain layout is used.
   */
  public int getWidgetLayout(Context context) {
      return isExpandedLayout(context)
              ? R.layout.layout_widget_transparent_5x3_note8
              : isStandardLayout(context)
              ? R.layout.layout_widget_transparent_5x3_s8
              : isCompactLayout(context)
              ? R.layout.layout_widget_transparent_5x3_hl
              : R.layout.layout_widget_transparent_5x3;
  }

  @Override
  protected void renderWidget(final Context context, final AppWidgetManager manager, final int appWidgetId, final RemoteViews views, final Address address, final String coordinates, final WeatherEntity weatherData) {
      // Set only when this call starts a refresh for missing data; near the end it forces the
      // animated refresh icon whatever the address-store check decided.
      boolean requestedLoading = false;
      RemoteViews widgetViews;
      onViewsReady(views);
      widgetViews = views;
      widgetViews.setTextViewText(R.id.wfr_tv_address_name, address.getFormatted_address());
      widgetViews = views;
      widgetViews.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, TimeZone.getDefault().getID()));
      if (weatherData != null) {
          int timezoneOffsetMs = 0;
          try {
              // Weather offset is in hours; e.g. "5.5" gives 5.5 * 60 * 60 * 1000 = 19,800,000 ms.
              // A non-numeric or null offset throws, and the catch leaves the value at 0; the zone
              // offset below replaces it all the same.
              timezoneOffsetMs = (int) (Float.parseFloat(weatherData.getOffset()) * 60.0f * 60.0f * 1000.0f);
          } catch (Exception e) {
              DebugLog.loge(e);
          }
          // The offset used for the clock includes daylight saving. For the device's current
          // address it comes from the default zone; otherwise it comes from the weather's timezone
          // ID. For example, a zone with a raw offset of 3,600,000 ms in DST with 3,600,000 ms
          // savings gives 7,200,000 ms. An unknown ID gives GMT, so the offset is 0.
          try {
              if (address.isCurrentAddress) {
                  int defaultZoneOffset = TimeZone.getDefault().getRawOffset();
                  if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                      defaultZoneOffset += TimeZone.getDefault().getDSTSavings();
                  }
                  if (timezoneOffsetMs != defaultZoneOffset) {
                      timezoneOffsetMs = defaultZoneOffset;
                  }
              } else {
                  TimeZone zone = TimeZone.getTimeZone(weatherData.getTimezone());
                  int addressZoneOffset = zone.getRawOffset();
                  if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                      addressZoneOffset += zone.getDSTSavings();
                  }
                  if (timezoneOffsetMs != addressZoneOffset) {
                      timezoneOffsetMs = addressZoneOffset;
                  }
              }
          } catch (Exception e) {
              DebugLog.loge(e);
          }



          views.setTextViewText(R.id.wfr_tv_widget_day, formatDateLabel(context, weatherData.getTimezone()));
          views.setTextViewText(R.id.wfr_tv_summary, Utils.getLocalizedSummary(weatherData.getCurrently().getSummary(), context));

          // Humidity arrives as a fraction, so 0.634 becomes 63.4 and rounds to "63%".
          views.setTextViewText(R.id.wfr_tv_humidity, String.valueOf(Math.round(weatherData.getCurrently().getHumidity() * 100.0)) + "%");
          views.setTextViewText(R.id.wfr_tv_uv_index, Utils.getUvIndexText(context, weatherData.getCurrently().getUvIndex()));
          views.setImageViewResource(R.id.wfr_iv_summary, getWeatherIconRes(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
          // Reads the first daily entry, so the daily list must hold at least one item; a
          // non-numeric moon phase throws here, and nothing in this method catches it.
          views.setImageViewResource(R.id.wfr_iv_moon_phases, Utils.getMoonPhaseIcon(Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase())));
          // Temperatures are stored in Fahrenheit. For "C", each one is rounded to a whole
          // Fahrenheit degree, converted, and rounded again.
          if (temperatureUnit.equals("C")) {
              views.setTextViewText(R.id.wfr_tv_temp, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature())))));
              views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())))));
              views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())))));
          } else {
              views.setTextViewText(R.id.wfr_tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
              views.setTextViewText(R.id.wfr_tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
              views.setTextViewText(R.id.wfr_tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
          }

          // The 12-hour format splits the clock into "hh:mm" and a separate AM/PM marker view; the
          // 24-hour branch blanks the marker so an old value does not linger.
          if (timeFormat.equals("12h")) {
              views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timezoneOffsetMs, "hh:mm"));
              views.setTextViewText(R.id.wfr_tv_time_type, DateTimeUtils.formatCurrentTime(timezoneOffsetMs, "a"));
          } else {
              views.setTextViewText(R.id.wfr_tv_time, DateTimeUtils.formatCurrentTime(timezoneOffsetMs, "HH:mm"));
              views.setTextViewText(R.id.wfr_tv_time_type, "");
          }
          applyClockZone(views, weatherData.getTimezone());


          // Produces text such as "(Rain) 50%", or " 50%" when there is no precipitation type. A
          // null probability counts as "0", so a probability of "0.5" gives 0.5 * 100 = 50.
          StringBuilder rainBuilder = new StringBuilder();
          if (!Utils.isPrecipTypeEmpty(context, weatherData.getCurrently().getPrecipType())) {
              rainBuilder.append("(");
              rainBuilder.append(Utils.getPrecipTypeText(context, weatherData.getCurrently().getPrecipType()));
              rainBuilder.append(")");
          }

          try {
              rainBuilder.append(" ");
              rainBuilder.append((int) (Float.parseFloat(weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability()) * 100));
          } catch (NumberFormatException e) {
              rainBuilder.append(" 0");
          }

          rainBuilder.append("%");
          views.setTextViewText(R.id.wfr_tv_rain_probability, rainBuilder.toString());
          views.setTextViewText(R.id.wfr_tv_wind, formatWindSpeed(context, weatherData.getCurrently().getWindSpeed()));

          // Data older than 10 * 60 * 1000 = 600,000 ms triggers a refresh when online; the stale
          // values stay on screen until new data arrives.
          if (System.currentTimeMillis() - weatherData.getUpdatedTime() >= 10 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
              requestWidgetRefresh(context, address, null);
          }

          // The list adapters are bound first, and then the lists are told their data changed so
          // they reload for this widget.
          bindRemoteAdapters(context, views, appWidgetId);
          Utils.notifyWidgetListsChanged(context, appWidgetId);
      } else {
          // With no cached weather, a refresh is requested only when online and only if this
          // coordinate key is not already in appWidgetList.
          if (!WidgetAddressStore.appWidgetList.contains(coordinates) && UtilsLib.isNetworkConnect(context)) {
              requestWidgetRefresh(context, address, null);
              requestedLoading = true;
          }

          // The placeholder date and time use the device clock, because no weather time zone is
          // known.
          views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
          views.setTextViewText(R.id.wfr_tv_summary, "--");
          views.setTextViewText(R.id.wfr_tv_temp, "--");
          views.setTextViewText(R.id.wfr_tv_temp_max, "--");
          views.setTextViewText(R.id.wfr_tv_temp_min, "--");
          views.setTextViewText(R.id.wfr_tv_wind, "--");
          views.setTextViewText(R.id.wfr_tv_rain_probability, "--");

          views.setTextViewText(R.id.wfr_tv_humidity, "--");
          views.setTextViewText(R.id.wfr_tv_uv_index, "--");
          views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);

          if (timeFormat.equals("12h")) {
              views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
              views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
          } else {
              views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
              views.setTextViewText(R.id.wfr_tv_time_type, "");
          }
          applyLocalClock(views);
      }

      // The refresh icon and the daily-list template get intents keyed by this widget's id.
      PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snowWIDGET_REFRESH");
      PendingIntent dailyTemplateIntent = createActionIntent(context, appWidgetId, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
      views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget, refreshIntent);
      views.setPendingIntentTemplate(R.id.wfr_widget_daily_list, dailyTemplateIntent);
      // The animated icon's intent uses a fixed value of 11 instead of the widget id, so every
      // widget gets the same one.
      PendingIntent animationIntent = createActionIntent(context, 11, "fake");
      views.setOnClickPendingIntent(R.id.wfr_iv_refresh_widget_animation, animationIntent);
      // The animated icon shows when the address store has an address entry for this widget;
      // otherwise the static refresh icon shows.
      if (WidgetAddressStore.hasAddress(appWidgetId)) {
          views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
          views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
      } else {
          views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.VISIBLE);
          views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.GONE);
      }

      if (requestedLoading) {
          views.setViewVisibility(R.id.wfr_iv_refresh_widget, View.GONE);
          views.setViewVisibility(R.id.wfr_iv_refresh_widget_animation, View.VISIBLE);
      }

      Intent configIntent = new Intent(context, ConfigScreen.class);
      // With an action unique to each widget, the intents count as different. Without it, they
      // would share one PendingIntent under request code 0, and FLAG_UPDATE_CURRENT would
      // overwrite another widget's location extra.
      configIntent.setAction(String.valueOf(appWidgetId));
      configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
      views.setOnClickPendingIntent(R.id.wfr_rl_widget, configPendingIntent);
      // Every change made above reaches the widget only through this single update.
      manager.updateAppWidget(appWidgetId, views);
  }


  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x3.class;
  }

  @Override
  public int getRowCount() {
    return 3;
  }

  @Override
  public void updateWidget(final Context context, final AppWidgetManager manager, final int appWidgetId) {
      if (pager == null) {
          pager = new WidgetAddressController();
      }
      int pos = WidgetAddressStore.getAddressPosition(context, appWidgetId);
      Address widgetAddress = pager.selectAddress(context, pos, appWidgetId);

      RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayout(context));
      if (widgetAddress == null) {
          manager.updateAppWidget(appWidgetId, buildNotFoundViews(context, appWidgetId));
      } else {
          String coordinates = Utils.getLocationKey(widgetAddress.getGeometry().getLocation().getLat(),
                  widgetAddress.getGeometry().getLocation().getLng());

          weatherTask = new WeatherLoadTask(context, manager, appWidgetId, views, widgetAddress, coordinates);
          weatherTask.execute("");
      }
  }

    /**
     * Captures everything renderWidget needs. doInBackground runs on a worker thread, and
     * onPostExecute runs on the main thread with the result; the string passed to execute is
     * ignored.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager manager;
        private int appWidgetId;
        private RemoteViews views;
        private Address address;
        private String coordinates;

        public WeatherLoadTask(Context context, AppWidgetManager manager, int appWidgetId, RemoteViews views, Address address, String coordinates) {
            this.context = context;
            this.manager = manager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.coordinates = coordinates;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Uses the outer provider's pager as it is when the task runs, and returns whatever it
            // gives, null included.
            return pager.getWeather(context, coordinates);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            renderSafely(context, manager, appWidgetId, views, address, coordinates, weatherEntity);
        }
    }

  /**
   * Returns the views without pushing them; the caller must call updateAppWidget.
   */
  public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
      // The not-found view uses the layout chosen by getWidgetLayout.
      RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayout(context));
      views.setTextViewText(R.id.wfr_tv_address_name, context.getString(R.string.wfr_lbl_location_not_found));
      views.setTextViewText(R.id.wfr_tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
      views.setTextViewText(R.id.wfr_tv_summary, "--");
      views.setTextViewText(R.id.wfr_tv_temp, "--");
      views.setTextViewText(R.id.wfr_tv_temp_max, "--");
      views.setTextViewText(R.id.wfr_tv_temp_min, "--");
      views.setTextViewText(R.id.wfr_tv_wind, "--");
      views.setTextViewText(R.id.wfr_tv_rain_probability, "--");
      views.setTextViewText(R.id.wfr_tv_humidity, "--");
      views.setTextViewText(R.id.wfr_tv_uv_index, "--");
      views.setImageViewResource(R.id.wfr_iv_summary, R.drawable.wt_ic_no_data);
      if (timeFormat.equals("12h")) {
          views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          views.setTextViewText(R.id.wfr_tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
      } else {
          views.setTextViewText(R.id.wfr_tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          views.setTextViewText(R.id.wfr_tv_time_type, "");
      }
      applyLocalClock(views);

      Intent configIntent = new Intent(context, ConfigScreen.class);
      configIntent.setAction(String.valueOf(appWidgetId));
      // No address is known here, so the config screen gets the widget id as an extra in place of
      // the location name. These flags also leave out FLAG_ACTIVITY_CLEAR_TASK, unlike the normal
      // render.
      configIntent.putExtra("appWidgetId", appWidgetId);
      configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
      views.setOnClickPendingIntent(R.id.wfr_rl_widget, configPendingIntent);
      return views;
  }
}
