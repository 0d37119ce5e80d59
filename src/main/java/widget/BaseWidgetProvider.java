/*
 * Base class for home-screen weather widget providers. onUpdate skips work during night hours
 * while the screen is off. Otherwise it loads unit settings into fields, calls the subclass's
 * updateWidget for each id and records the update time. onAppWidgetOptionsChanged stores the
 * widget's max height under a per-row-count preference key, which the three layout-size checks
 * later read. onReceive handles the custom action extra that createActionIntent attaches to button
 * intents: address paging, refresh, and hourly or daily list paging. Subclasses supply the row
 * count, the widget class and the actual rendering.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.service.WidgetService;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.ScreenStateUtils;
import com.weather.forecast.rain.snow.widgets.hourly.WidgetDailyService;
import com.weather.forecast.rain.snow.widgets.hourly.WidgetHourlyService;

import java.util.Calendar;
import java.util.TimeZone;

import app.widget.WidgetAddressController;
import app.widget.WidgetAddressStore;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Holds "C" or "F"; updateUnitSettings overwrites it at each onUpdate before any widget is
     * drawn.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds "12h" or "24h"; applyClock compares against "12h" exactly, so any other value selects
     * the 24-hour pattern.
     */
    protected String timeFormat = "12h";
    /**
     * Created lazily in onReceive the first time an action arrives on this provider instance.
     */
    protected WidgetAddressController pager;
    /**
     * Set from the saved address list size at each onUpdate that passes the quiet-hours check.
     */
    protected int addressCount = 0;

    /**
     * True only when the hour is 23 or 0 through 5 and the screen is off. For example, 23:30 with
     * the screen off skips the update, but 06:00 does not.
     */
    private boolean isQuietHours(Context context) {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        boolean isNight = hour >= 23 || hour <= 5;

        return isNight && ScreenStateUtils.isScreenOff(context);
    }

    /**
     * Passed to the address pager so it knows which provider's widgets to redraw after paging.
     */
    public abstract Class getWidgetClass();

    /**
     * Called once per widget id from onUpdate; exceptions it throws are caught there so the
     * remaining ids still update.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Picks the height preference key and thresholds used by the layout checks and
     * onAppWidgetOptionsChanged; only 1 to 4 are recognised.
     */
    public abstract int getRowCount();

    /**
     * Returns 0 when no update has been recorded yet.
     */
    public static long getLastUpdateTime(Context context) {

        SharedPreferences prefs =
                context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        return prefs.getLong("KEY_LAST_UPDATE", 0);
    }

    /**
     * Written after every widget in an onUpdate pass is processed; apply() writes asynchronously.
     */
    public static void saveLastUpdateTime(Context context) {

        SharedPreferences prefs =
                context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

        prefs.edit()
                .putLong("KEY_LAST_UPDATE", System.currentTimeMillis())
                .apply();
    }

    protected void applyClockZone(RemoteViews views, String zone) {
        applyClock(views, zone, "hh:mm", "HH:mm");
    }

    /**
     * setTimeZone and the format setters are invoked by name on the clock view through
     * RemoteViews. Both 12- and 24-hour formats get the same pattern, so the chosen timeFormat
     * wins regardless of the system's 24-hour setting.
     */
    protected void applyClock(RemoteViews views, String zone, String fmt12, String fmt24) {

        views.setString(R.id.wfr_tck_widget_hour, "setTimeZone", zone);

        // Example: with timeFormat "24h", applyClockZone sets "HH:mm" for both format slots.
        if (timeFormat.equals("12h")) {
            views.setCharSequence(R.id.wfr_tck_widget_hour, "setFormat12Hour", fmt12);
            views.setCharSequence(R.id.wfr_tck_widget_hour, "setFormat24Hour", fmt12);
        } else {
            views.setCharSequence(R.id.wfr_tck_widget_hour, "setFormat12Hour", fmt24);
            views.setCharSequence(R.id.wfr_tck_widget_hour, "setFormat24Hour", fmt24);
        }
    }


    protected void applyLocalClock(RemoteViews views) {
        applyClockZone(views, TimeZone.getDefault().getID());
    }

    protected void applyLocalClockFormat(RemoteViews views, String f12, String f24) {
        applyClock(views, TimeZone.getDefault().getID(), f12, f24);
    }


    /**
     * Prepends the abbreviated weekday plus ", " unless the formatted date already begins with it.
     * Example: a pattern starting with "EEE" yields text beginning "Mon", so nothing is added; a
     * pattern without it gets "Mon, " in front.
     */
    protected String formatDateLabel(Context context, String pattern) {

        StringBuilder builder = new StringBuilder();

        String day = Utils.formatTime(
                System.currentTimeMillis(),
                "EEE"
        );

        String date = DateTimeUtils.formatDateInTimeZone(
                context,
                System.currentTimeMillis(),
                pattern
        );

        if (!date.startsWith(day)) {
            builder.append(day).append(", ");
        }

        builder.append(date);

        return builder.toString().trim();
    }

    /**
     * Appending the widget id to the action makes each widget/action pair a distinct PendingIntent
     * even though the request code is always 0. Example: action "X" for widget 42 becomes "X42".
     * With FLAG_UPDATE_CURRENT, equal actions would otherwise overwrite each other's extras. The
     * unmodified action travels in the extra that onReceive reads.
     */
    protected PendingIntent createActionIntent(
            Context context,
            int widgetId,
            String action
    ) {

        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.weather.forecast.rain.snowWIDGET_ACTION", action);
        intent.setAction(action + widgetId);

        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    /**
     * condition must be non-null; any condition containing "Humid" overrides the icon chosen from
     * iconName.
     */
    protected int getWeatherIconRes(String condition, String iconName) {

        int resId = Utils.getWeatherIconRes(iconName);

        if (condition.contains("Humid")) {
            return R.drawable.ic_humidity;
        }

        return resId;
    }


    /**
     * Reads WIND_SPEED_UNIT (default Kmh) and compares it with each enum's toString. Any stored
     * value matching none of the four falls to the last branch, which rounds the raw speed
     * unconverted and uses the miles label. Example: Knot with a converted value of 12.6 gives "13
     * " plus the knot label.
     */
    protected String formatWindSpeed(Context context, double speed) {

        StringBuilder builder = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToKmh(speed))))
                    .append(" ")
                    .append(context.getString(R.string.wfr_distance_km));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToMs(speed))))
                    .append(" ")
                    .append(context.getString(R.string.wfr_distance_ms));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToKnot(speed))))
                    .append(" ")
                    .append(context.getString(R.string.wfr_distance_knot));

        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToFts(speed))))
                    .append(" ")
                    .append(context.getString(R.string.wfr_distance_fts));

        } else {

            builder.append(String.valueOf(Math.round(speed)))
                    .append(" ")
                    .append(context.getString(R.string.wfr_distance_mi));
        }

        return builder.toString().trim();
    }

    /**
     * The stored height defaults to 1, so this check and the two below return false until an
     * options change has been recorded. Thresholds per row count rise from compact to standard to
     * expanded (one row: 89/100/125).
     */
    protected boolean isCompactLayout(Context context) {

        String model = Build.MODEL;
        int rows = getRowCount();

        // For one and two rows, a device model starting with this prefix counts as compact
        // whatever the height.
        if (rows == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89
                    || model.startsWith("SM-G950F");

        if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198
                    || model.startsWith("SM-G950F");

        if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;

        if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;

        return false;
    }

    /**
     * Expanded thresholds are the highest of the three checks. A height passing them also passes
     * standard and compact; for example, 130 on one row satisfies all three, so the order of
     * checks at the call site decides the layout.
     */
    protected boolean isExpandedLayout(Context context) {

        int rows = getRowCount();

        if (rows == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;

        if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;

        if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;

        if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;

        return false;
    }

    /**
     * Uses the same thresholds that onAppWidgetOptionsChanged uses to set the large-resolution
     * flag.
     */
    protected boolean isStandardLayout(Context context) {

        int rows = getRowCount();

        if (rows == 1)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;

        if (getRowCount() == 2)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;

        if (getRowCount() == 3)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;

        if (getRowCount() == 4)
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;

        return false;
    }

    /**
     * The height key depends only on the row count, not the widget id, so the most recently
     * resized widget's height applies to every widget of that row count.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // maxWidth is only logged.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetAddressStore.setLargeResolution(context, true);
            } else {
                WidgetAddressStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetAddressStore.setLargeResolution(context, true);
            } else {
                WidgetAddressStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetAddressStore.setLargeResolution(context, true);
            } else {
                WidgetAddressStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetAddressStore.setLargeResolution(context, true);
            } else {
                WidgetAddressStore.setLargeResolution(context, false);
            }
        }

        // Redraws every widget so the new height and large-resolution flag take effect at once.
        Utils.updateAllWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");


    }

    /**
     * super runs first so standard widget broadcasts still reach onUpdate and
     * onAppWidgetOptionsChanged; custom actions are then read from the extra, not from the intent
     * action, which has the id appended.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ((intent != null) && (intent.getExtras() != null)) {

            Bundle bundle = intent.getExtras();

            String action = "";

            if (bundle.containsKey("com.weather.forecast.rain.snowWIDGET_ACTION")) {
                action = String.valueOf(bundle.getString("com.weather.forecast.rain.snowWIDGET_ACTION", ""));
            }

            int appWidgetId;

            // A missing id extra yields -1.
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            else
                appWidgetId = -1;

            // The checks are independent ifs, but the action strings differ, so at most one branch
            // runs. The hourly and daily strings contain a dot before WIDGET that the other three
            // lack, so senders must match them exactly.
            if (!action.isEmpty()) {

                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if (pager == null) {
                    pager = new WidgetAddressController();
                }

                if (action.equals("com.weather.forecast.rain.snowWIDGET_NEXT"))
                    pager.nextAddress(context, appWidgetId, getWidgetClass());

                if (action.equals("com.weather.forecast.rain.snowWIDGET_PREVIOUS"))
                    pager.previousAddress(context, appWidgetId, getWidgetClass());

                if (action.equals("com.weather.forecast.rain.snowWIDGET_REFRESH")) {
                    // The widget's address id is dropped from the shared appWidgetList and the
                    // widget-to-address mapping is re-stored before all widgets are redrawn. The
                    // service refresh is then queued with no Address object, only the id.
                    final String addressId = WidgetAddressStore.getAddressId(context, appWidgetId);

                    if (WidgetAddressStore.appWidgetList.contains(addressId)) {
                        WidgetAddressStore.appWidgetList.remove(addressId);
                    }
                    WidgetAddressStore.putAddressId(appWidgetId, addressId);

                    Utils.updateAllWidgets(context);

                    requestWidgetRefresh(context, null, addressId );
                }

                if (action.equals("com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT")) {
                    // The widget id is queued as a string, and the list views for this widget are
                    // then told their data changed so they reload.
                    WidgetAddressStore.hourlyPageQueue.add(String.valueOf(appWidgetId));
                    Utils.notifyWidgetListsChanged(context, appWidgetId);
                }

                if (action.equals("com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT")) {
                    WidgetAddressStore.dailyPageQueue.add(String.valueOf(appWidgetId));
                    Utils.notifyWidgetListsChanged(context, appWidgetId);
                }
            }
        }
    }

    /**
     * In quiet hours this returns before recording the update time or calling super. Unit settings
     * are loaded once before the loop, so every widget in the pass uses the same units.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (isQuietHours(context)) {
            DebugLog.logd("no need update widget");
            return;
        }

        addressCount = ApplicationModules.getAddressList(context).size();

        updateUnitSettings(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveLastUpdateTime(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The refresh extra carries its own key as its value; locationEntity may be null, as in the
     * refresh action path. Failures while queuing are logged and not rethrown.
     */
    protected void requestWidgetRefresh(Context context, Address locationEntity, String locationId) {
        try {

            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.weather.forecast.rain.snowWIDGET_REFRESH", "com.weather.forecast.rain.snowWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ENTITY", locationEntity);
            intent.putExtra("ADDRESS_ENTITY_ID", locationId);
            WidgetService.enqueueWork(context, intent);

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    protected void updateUnitSettings(Context context) {

        if (Utils.is12HourFormat(context))
            timeFormat = "12h";
        else
            timeFormat = "24h";

        if (Utils.isFahrenheit(context))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";

    }

    /**
     * Setting the data URI from the intent's own URI form makes each widget's adapter intent
     * distinct, since intent equality ignores extras. Without it, widgets could share one list
     * adapter. Both lists show the same empty view.
     */
    protected void bindRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {

        Intent daily = new Intent(context, WidgetDailyService.class);
        daily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        daily.setData(Uri.parse(daily.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.wfr_widget_daily_list, daily);
        views.setEmptyView(R.id.wfr_widget_daily_list, R.id.wfr_ll_widget_empty);

        Intent hourly = new Intent(context, WidgetHourlyService.class);
        hourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourly.setData(Uri.parse(hourly.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.wfr_widget_hourly_list, hourly);
        views.setEmptyView(R.id.wfr_widget_hourly_list, R.id.wfr_ll_widget_empty);

    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onViewsReady(RemoteViews views) {

    }

    /**
     * Any exception from renderWidget is swallowed without logging.
     */
    protected void renderSafely(
            Context context,
            AppWidgetManager manager,
            int widgetId,
            RemoteViews views,
            Address addressEntity,
            String addressId,
            WeatherEntity weatherEntity
    ) {
        try {
            renderWidget(
                    context,
                    manager,
                    widgetId,
                    views,
                    addressEntity,
                    addressId,
                    weatherEntity
            );

        } catch (Exception e) {
            // rendering failures are ignored
        }
    }

    /**
     * Receives the views, the address and its id, and the weather data for one widget; called
     * through renderSafely.
     */
    protected abstract void renderWidget(
            Context context,
            AppWidgetManager manager,
            int widgetId,
            RemoteViews views,
            Address addressEntity,
            String addressId,
            WeatherEntity weatherEntity
    );
}
