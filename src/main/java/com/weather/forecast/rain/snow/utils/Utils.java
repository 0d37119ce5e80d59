package com.weather.forecast.rain.snow.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.location.LocationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import json.GsonHelper;

/** The app's shared helpers, grouped by what they serve. */
public abstract class Utils {

    // ---------------------------------------------------------------------------------------
    // Back-end protocol: every proxy query goes out as Base64 of its UTF-8 text, and every
    // proxy answer comes back as Base64 of its UTF-8 text.
    // ---------------------------------------------------------------------------------------

    public static String encodeParam(String query) {
        // NO_WRAP keeps the result on one line, with no line breaks inside a query. For example,
        // "ab" gives "YWI=".
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Returns null when the body is not Base64. */
    public static String decodeResponse(String body) {
        try {
            // Strips all whitespace, including the line breaks of wrapped Base64, before the
            // check.
            String text = body.replaceAll("\\s", "");
            // Anything outside the Base64 alphabet, such as plain JSON or an HTML page, returns
            // null instead of being decoded.
            if (!text.matches("[A-Za-z0-9+/]*={0,2}")) {
                return null;
            }
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static String encodeUrl(String text) {
        try {
            // Form encoding: a space becomes "+", not "%20". Null text throws inside and comes
            // back as null.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            DebugLog.loge(e);
            return text;
        }
    }

    /** The device language, for the forecast's summaries. */
    public static String getLanguageCode() {
        // Only the language, such as "en", with no region.
        return Locale.getDefault().getLanguage();
    }

    // ---------------------------------------------------------------------------------------
    // Weather data
    // ---------------------------------------------------------------------------------------

    /**
     * The key a location's weather is cached under, and a widget's address id: lat + "," + lng
     * in Java's double text, as the services build it inline.
     */
    public static String getLocationKey(double lat, double lng) {
        // For example, (21.0, 105.8) gives "21.0,105.8". Changing this format loses the weather
        // and widget ids stored under the old keys.
        return lat + "," + lng;
    }

    /** Reads a forecast JSON text; null when it cannot be read. */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // The anonymous TypeToken gives Gson the target type. Parse errors are caught and
            // logged below.
            return new GsonHelper().fromJson(json, new TypeToken<WeatherEntity>() {
            }.getType());
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Bundled city data (asset file of that name): records separated by "[dev]", fields by ";",
     * as PlaceUtils reads them. "" when there is no such asset.
     */
    public static String getCitiesData(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops at the end of the stream, when read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte UTF-8 character split across two reads
            // stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /** Lower case, accents removed and spaces collapsed, for matching search text. */
    public static String normalizeSearchText(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits letters from their accents, and \p{M} then removes the accents: "Hà Nội"
        // becomes "Ha Noi".
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // NFD leaves đ and Đ alone because they are letters of their own, not accented d, so they
        // are mapped by hand.
        plain = plain.replace('đ', 'd').replace('Đ', 'D');
        // Locale.ROOT keeps the lowering free of locale rules. For example, "  Ha   Noi " gives
        // "ha noi".
        return plain.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    // ---------------------------------------------------------------------------------------
    // Settings
    // ---------------------------------------------------------------------------------------

    public static boolean isFahrenheit(Context context) {
        // Stored as text. Only "true", in any case, means Fahrenheit, and null or any other text
        // gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /** Whether a located place is named by its full address rather than "Region, Country" (no screen turns it off). */
    public static boolean isFullAddressEnabled(Context context) {
        // Defaults to true when the key was never saved.
        return SharedPreference.getBoolean(context, "KEY_FULL_ADDRESS", true);
    }

    // ---------------------------------------------------------------------------------------
    // Unit conversions. The back end answers in °F, mph, mbar and mm.
    // ---------------------------------------------------------------------------------------

    public static float convertFahrenheitToCelsius(double fahrenheit) {
        // For example, 212 °F gives 100 °C and 32 °F gives 0 °C.
        return (float) ((fahrenheit - 32.0) * 5.0 / 9.0);
    }

    /** mph to km/h. */
    public static double convertToKmh(double mph) {
        // 1.609344 km per mile: 10 mph gives about 16.09 km/h.
        return mph * 1.609344;
    }

    /** mph to m/s. */
    public static double convertToMs(double mph) {
        // 10 mph gives about 4.47 m/s.
        return mph * 0.44704;
    }

    /** mph to knots. */
    public static double convertToKnot(double mph) {
        // 10 mph gives about 8.69 knots.
        return mph * 0.868976;
    }

    /** mph to ft/s. */
    public static double convertToFts(double mph) {
        // 5280 ft per mile over 3600 s per hour: 15 mph gives 22 ft/s.
        return mph * 5280.0 / 3600.0;
    }

    public static double convertMbarToMmHg(double mbar) {
        // 1013.25 mbar gives about 760 mmHg.
        return mbar * 0.750062;
    }

    public static double convertMbarToInHg(double mbar) {
        // 1013.25 mbar gives about 29.92 inHg.
        return mbar * 0.0295300;
    }

    public static double convertMmToInch(double mm) {
        // 25.4 mm per inch: 12.7 mm gives 0.5 in.
        return mm / 25.4;
    }

    // ---------------------------------------------------------------------------------------
    // System
    // ---------------------------------------------------------------------------------------

    /** Adds FLAG_IMMUTABLE, which Android 12 and later require. */
    public static int getPendingIntentFlags(int flags) {
        // FLAG_IMMUTABLE exists from API 23, so older versions get the flags as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null with no network. The catch below also covers a missing
            // permission.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /** Formats ms in the device's time zone. */
    public static String formatTime(long timeMillis, String pattern) {
        // A new formatter per call, because SimpleDateFormat instances must not be shared across
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    // ---------------------------------------------------------------------------------------
    // Widgets and their weather display
    // ---------------------------------------------------------------------------------------

    public static boolean is12HourFormat(Context context) {
        // Uses the same text rule as isFahrenheit: only "true" gives true.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** The date pattern the user picked (DATE_FORMAT), else the device's medium date pattern. */
    public static String getDateFormatPattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Empty and SYSTEM_DATE_FORMAT both mean the device's pattern.
        if (!pattern.isEmpty() && !pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return pattern;
        }
        java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        // A DateFormat that is not a SimpleDateFormat has no pattern to read, so "MMM d, yyyy" is
        // used instead.
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "MMM d, yyyy";
    }

    /** The back end answers summaries in the device language already (getLanguageCode). */
    public static String getLocalizedSummary(String summary, Context context) {
        // context is not used. Null becomes empty text.
        return summary == null ? "" : summary;
    }

    /** The icon of a Dark Sky icon name; unknown or empty names get the neutral icon. */
    public static int getWeatherIconRes(String icon) {
        // A switch on a null String throws, hence this check.
        if (icon == null) {
            return R.drawable.wt_ic_weather_unknown;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.wt_ic_clear_day;
            case "clear-night":
                return R.drawable.wt_ic_clear_night;
            case "rain":
                return R.drawable.wt_ic_rain;
            case "snow":
                return R.drawable.wt_ic_snow;
            case "sleet":
                return R.drawable.wt_ic_sleet;
            case "wind":
                return R.drawable.wt_ic_wind;
            case "fog":
                return R.drawable.wt_ic_fog;
            case "cloudy":
                return R.drawable.wt_ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.wt_ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.wt_ic_partly_cloudy_night;
            default:
                return R.drawable.wt_ic_weather_unknown;
        }
    }

    /** Moon phase as the forecast gives it, 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.wt_moon_new, R.drawable.wt_moon_waxing_crescent, R.drawable.wt_moon_first_quarter,
                R.drawable.wt_moon_waxing_gibbous, R.drawable.wt_moon_full, R.drawable.wt_moon_waning_gibbous,
                R.drawable.wt_moon_last_quarter, R.drawable.wt_moon_waning_crescent};
        // Each icon covers an eighth around its phase. 0.3 gives 2.4, rounded to 2, first quarter.
        // 0.95 gives 7.6, rounded to 8, which % 8 wraps to new.
        return icons[(int) Math.round(phase * 8) % 8];
    }

    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // Blank counts as empty. context is not used.
        return precipType == null || precipType.trim().isEmpty();
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        if ("rain".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.wfr_precip_rain);
        }
        if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.wfr_precip_snow);
        }
        if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.wfr_precip_sleet);
        }
        // Any other type is shown as sent, untranslated. Null gives empty text.
        return precipType == null ? "" : precipType;
    }

    /** The index with its WHO level, e.g. "6 (High)". */
    public static String getUvIndexText(Context context, double uvIndex) {
        // Rounded first, so the level follows the shown number: 7.4 gives "7 (High)" and 7.6 gives
        // "8 (Very high)".
        long index = Math.round(uvIndex);
        return index + " (" + getUvIndexLevel(context, index) + ")";
    }

    /** The WHO level of a UV index: Low up to 2, Moderate to 5, High to 7, Very high to 10, then Extreme. */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        // The bounds are inclusive: 2 is Low, 5 Moderate, 7 High and 10 Very high.
        int level = uvIndex <= 2 ? R.string.wfr_uv_low : uvIndex <= 5 ? R.string.wfr_uv_moderate
                : uvIndex <= 7 ? R.string.wfr_uv_high : uvIndex <= 10 ? R.string.wfr_uv_very_high : R.string.wfr_uv_extreme;
        return context.getString(level);
    }

    // ---------------------------------------------------------------------------------------
    // Location pages and their details
    // ---------------------------------------------------------------------------------------

    /** The icon of a forecast row: the humid icon when the summary tells of humidity, else its icon name's. */
    public static int getWeatherIconRes(String summary, String icon) {
        // Checked before the icon name, so a humid summary beats any icon. Locale.ROOT makes the
        // match the same in every locale.
        if (summary != null && summary.toLowerCase(Locale.ROOT).contains("humid")) {
            return R.drawable.wt_ic_humid;
        }
        return getWeatherIconRes(icon);
    }

    /** The page background of a Dark Sky icon name; unknown or empty names get the default one. */
    public static int getBackgroundResource(String icon) {
        // A switch on a null String throws, hence this check.
        if (icon == null) {
            return R.drawable.wt_bg1;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.wt_bg_clear_day;
            case "clear-night":
                return R.drawable.wt_bg_clear_night;
            case "rain":
                return R.drawable.wt_bg_rain;
            case "snow":
                return R.drawable.wt_bg_snow;
            case "sleet":
                return R.drawable.wt_bg_sleet;
            case "wind":
                return R.drawable.wt_bg_wind;
            case "fog":
                return R.drawable.wt_bg_fog;
            case "cloudy":
                return R.drawable.wt_bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.wt_bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.wt_bg_partly_cloudy_night;
            default:
                return R.drawable.wt_bg1;
        }
    }

    /** The rain-chance icon of a precipitation type: snow has its own, any other type the rain one. */
    public static int getPrecipIcon(String precipType) {
        // Null and unknown types get the rain icon.
        return "snow".equalsIgnoreCase(precipType) ? R.drawable.ic_rain_snow : R.drawable.ic_rain_chance;
    }

    /** The name of a moon phase, in the same eight steps as getMoonPhaseIcon. */
    public static String getMoonPhaseName(double phase, Context context) {
        int[] names = {R.string.wfr_moon_new, R.string.wfr_moon_waxing_crescent, R.string.wfr_moon_first_quarter,
                R.string.wfr_moon_waxing_gibbous, R.string.wfr_moon_full, R.string.wfr_moon_waning_gibbous,
                R.string.wfr_moon_last_quarter, R.string.wfr_moon_waning_crescent};
        // Same rounding and wrap as getMoonPhaseIcon, so a phase's name always matches its icon.
        return context.getString(names[(int) Math.round(phase * 8) % 8]);
    }

    /** The compass point, of eight, that a wind bearing in degrees (0 = from the north) is nearest. */
    public static String getWindDirection(double bearing, Context context) {
        int[] names = {R.string.wfr_wind_dir_n, R.string.wfr_wind_dir_ne, R.string.wfr_wind_dir_e, R.string.wfr_wind_dir_se,
                R.string.wfr_wind_dir_s, R.string.wfr_wind_dir_sw, R.string.wfr_wind_dir_w, R.string.wfr_wind_dir_nw};
        // Normalised to 0–360 first, negatives included, then each point covers 45°. 350 gives
        // 7.8, rounded to 8, which wraps to N, and -10 also gives N. 100 gives 2.2, which is E.
        return context.getString(names[(int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8]);
    }

    public static String getWindSpeedUnitName(Context context, WindSpeed unit) {
        // The ordinal picks this unit's name only while getList keeps values() order. The whole
        // list is built on each call.
        return WindSpeed.getList(context).get(unit.ordinal());
    }

    public static String getPressureUnitName(Context context, Pressure unit) {
        return Pressure.getList(context).get(unit.ordinal());
    }

    public static String getPrecipitationUnitName(Context context, Precipitation unit) {
        return Precipitation.getList(context).get(unit.ordinal());
    }

    /** A wind speed given in mph, rounded, in the chosen unit (WIND_SPEED_UNIT, km/h when unset) with its name. */
    public static String getWindSpeedText(Context context, double mph) {
        // For example, 10 mph with Kmh gives "16" and the unit name, since 16.09 rounds down.
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            return Math.round(convertToKmh(mph)) + " " + getWindSpeedUnitName(context, WindSpeed.Kmh);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(convertToMs(mph)) + " " + getWindSpeedUnitName(context, WindSpeed.Ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(convertToKnot(mph)) + " " + getWindSpeedUnitName(context, WindSpeed.Knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(convertToFts(mph)) + " " + getWindSpeedUnitName(context, WindSpeed.Fts);
        }
        // Reached for Mph and also for any unknown stored value.
        return Math.round(mph) + " " + getWindSpeedUnitName(context, WindSpeed.Mph);
    }

    /** Formats ms in the named time zone (the device's when the name is null). */
    public static String formatDate(long timeMillis, String timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) {
            // An unknown zone id gives GMT rather than failing.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(timeMillis));
    }

    /** The weekday name of a time in seconds, in the named time zone. */
    public static String getDayLabel(long timeSeconds, String timeZone, Context context) {
        // Forecast times are in seconds, so they are multiplied to ms here. context is not used.
        return formatDate(timeSeconds * 1000L, timeZone, "EEEE");
    }

    public static boolean hasText(TextView textView) {
        return textView != null && textView.getText() != null && textView.getText().length() > 0;
    }

    /** Strips run from the right in right-to-left layouts, so they are scrolled to their end there. */
    public static boolean shouldScrollToEnd(Context context) {
        return context != null && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Holds the dialog, and through it the activity's context, until hideLoading clears it.
     */
    private static ProgressDialog loadingDialog;

    /** Shows a loading message over the screen of the given activity until hideLoading. */
    public static void showLoadingMessage(Context context, String message) {
        // Dismisses any earlier dialog first, so at most one is kept.
        hideLoading();
        try {
            // show throws when no window can be added, for example with a non-activity context.
            // The dialog is then dropped.
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(message);
            // Back dismisses it, but the field still holds it until hideLoading.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
            loadingDialog = null;
        }
    }

    public static void hideLoading() {
        try {
            // dismiss can throw once the activity's window is gone. The catch logs it and goes on.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cleared even when dismiss failed, so no stale dialog is kept.
        loadingDialog = null;
    }

    /** The app's widget providers: its receivers of APPWIDGET_UPDATE. */
    private static List<ComponentName> getWidgetProviders(Context context) {
        List<ComponentName> providers = new ArrayList<>();
        // setPackage limits the query to this app's own receivers.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            // Every receiver of APPWIDGET_UPDATE in the app is counted as a provider.
            providers.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return providers;
    }

    /** Sends APPWIDGET_UPDATE to every widget provider of the app that has widgets placed. */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            int[] ids = manager.getAppWidgetIds(provider);
            // A provider with no placed widgets gets no broadcast.
            if (ids != null && ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The explicit component sends the broadcast only to this provider, carrying its
                // own ids.
                intent.setComponent(provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    public static boolean isWidgetPlaced(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Registers a receiver for the app's own broadcasts; other apps cannot send to it. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Whether the device's location services are on. */
    public static boolean isLocationServicesOn(Context context) {
        // LocationManagerCompat also answers on versions before LocationManager had
        // isLocationEnabled.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static void setBackgroundImage(Context context, int resId, ImageView imageView) {
        // Sets the view's background, not its image. context is not used.
        imageView.setBackgroundResource(resId);
    }

    /** Before the first-run choices are saved: the address list is built again from them. */
    public static void prepareFirstRun(Context context) {
        // Stores IS_NEED_UPDATE_ALL as the change flag.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    /** Whether a process of the package is running now. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, hence the check.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches process names, which equal the package name only for a package's main
                // process.
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sizes a view to percentages of the screen's width and height; -1 keeps that side. */
    public static void resizeView(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Zero and any negative value keep that side, not only -1.
        if (widthPercent > 0) {
            // Multiplies before dividing, so little is lost. For example, 1080 px at 50 gives 540,
            // with integer division flooring.
            params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        }
        if (heightPercent > 0) {
            params.height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        }
        view.setLayoutParams(params);
    }

    /** Whether a service of this app is running now. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android 8 and later only the caller's own services are listed.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by class name only.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Tells a widget's hourly and daily lists that their data changed, so their factories reload. */
    public static void notifyWidgetListsChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wfr_widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.wfr_widget_daily_list);
    }
}
