/*
 * Wraps many small Android preference stores, most kept in a private file named after the same
 * string that serves as its lock, so each getter/setter group is serialized on one monitor. Most
 * getters also migrate: when the new file lacks the key, they read an older location (the
 * SharedPreference utility, the default preferences, or a per-key file), copy the value into the
 * new file and return it, so later reads stay in the new file. Sentinel defaults such as 9014 or
 * -10001 mark "not stored" for primitives. Other methods hold a notification snapshot as JSON and
 * track ad timing as millisecond timestamps compared with the current time.
 */
package com.weather.forecast.rain.snow.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.service.NotifyWeatherData;
import com.weather.forecast.rain.snow.utils.RemoteConfigHelper;

import java.lang.reflect.Type;

import json.DataParseException;
import json.GsonHelper;

public class PreferenceHelper {
    private static String TAG = "PreferenceHelper";
    public static final String WEATHER_DATA_IS_NEED_UPDATE = "WEATHER_DATA_IS_NEED_UPDATE";
    private static final String WEATHER_DATA_IS_FIRST_TIME = "WEATHER_DATA_IS_FIRST_TIME";
    private static final String WEATHER_DATA_IS_FIRST_TIME_UPDATED = "WEATHER_DATA_IS_FIRST_TIME_UPDATED";
    private static final String WEATHER_DATA_KEY_MAP = "WEATHER_DATA_KEY_MAP";
    private static final String WEATHER_DATA_KEY_MAP_LAST_UPDATE = "WEATHER_DATA_KEY_MAP_LAST_UPDATE";
    private static final String WEATHER_BOOLEAN_SPR = "WEATHER_BOOLEAN_SPR";
    private static final String WEATHER_BOOLEAN_SPR_KEY_UPDATE = "WEATHER_BOOLEAN_SPR_KEY_UPDATE";
    private static final String WIDGET_APP_IDS = "com.weather.forecast.rain.snow.WIDGET_APP_IDS";
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";
    private static final String PREF_WIDGET_NOTIFY_DATA = "PREF_WIDGET_NOTIFY_DATA";
    private static final String NOTIFY_DATA = "key_notify_data";
    private static Context context;
    private static final String OPA_SHOW_TIME = "OPA_SHOW_TIME";
    private static final String GIFT_SHOW_TIME = "GIFT_SHOW_TIME";

    private static final String FIREBASE_CONFIG_TIME_INTERVAL_SHOW_OPEN_ADS = "FULL_SCREEN_SHOW_ADS";
    private static final long FULL_SCREEN_SHOW_ADS_INTERVAL = 3600000L;
    /**
     * Each sync* string is both the name of a preferences file and the monitor its methods
     * synchronize on. Equal string literals are interned, so every use of one constant locks the
     * same object.
     */
    public static String syncWeatherData = "syncWeatherData";
    public static String syncHourlyWeatherData = "syncHourlyWeatherData";
    public static String syncKeyMapWeatherData = "syncKeyMapWeatherData";
    public static String syncKeyMapLastUpdateWeatherData = "syncKeyMapLastUpdateWeatherData";
    public static String syncWidgetIDUpdateDate = "syncWidgetIDUpdateDate";
    public static String syncSetRadarType = "syncSetRadarType";
    public static String syncSaveApiKeyFindLocation = "syncSaveApiKeyFindLocation";
    public static String syncSaveIntSPR = "syncSaveIntSPR";
    public static String syncSaveBooleanSPR = "syncSaveBooleanSPR";
    public static String syncKeyWeatherDataCurAllChange = "syncKeyWeatherDataCurAllChange";
    public static String syncSaveObjectSPR = "syncSaveObjectSPR";
    public static String syncSaveStringSPR = "syncSaveStringSPR";
    public static final String syncSaveScheduleExactAlarm = "syncSaveScheduleExactAlarm";

    //    get set for notify
    public static void saveNotifyWeatherData(Context context, NotifyWeatherData data) {
        // Stores the snapshot as JSON under NOTIFY_DATA. A null context or null data silently
        // skips the write.
        if (context != null && data != null) {
            final SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_NOTIFY_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            GsonHelper gson = new GsonHelper();
            String json = gson.toJson(data);
            editor.putString(NOTIFY_DATA, json);
            editor.apply();
        }
    }

    /**
     * Returns null when nothing was saved or when the JSON fails to decode; a decode failure is
     * only logged. The context must not be null.
     */
    public static NotifyWeatherData getNotifyWeatherData(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_WIDGET_NOTIFY_DATA, Context.MODE_PRIVATE);
        String json = pref.getString(NOTIFY_DATA, null);
        if (json == null) {
            return null;
        }
        try {
            Type type = new TypeToken<NotifyWeatherData>() {
            }.getType();
            return (new GsonHelper()).fromJson(json, type);
        } catch (Exception e) {
            Log.d("weather app", "decode notify obj from json fail: " + json, e);

        }
        return null;
    }

    /**
     * Lazily opened handle to the WEATHER_BOOLEAN_SPR file. It is shared by the boolean getters
     * and saveBooleanSPR, and is only assigned while holding syncSaveBooleanSPR.
     */
    static SharedPreferences preferencesBooleanSPR;

    /**
     * Empties the whole hourly file, not a single key.
     */
    public static void clearHourlyWeatherData(Context context) {
        synchronized (syncHourlyWeatherData) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncHourlyWeatherData, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Keys are chosen by the caller; a null context is ignored.
     */
    public static void saveHourlyWeatherData(String key, String value, Context context) {
        synchronized (syncHourlyWeatherData) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncHourlyWeatherData, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Reads without migration. The context must be non-null, unlike the save method, which ignores
     * a null context.
     */
    public static String getHourlyWeatherData(String key, Context context) {
        synchronized (syncHourlyWeatherData) {
            SharedPreferences pref = context.getSharedPreferences(syncHourlyWeatherData, Context.MODE_PRIVATE);
            return pref.getString(key, null);
        }
    }

    public static void saveWeatherData(Context context, String key, String value) {
        synchronized (syncWeatherData) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncWeatherData, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Looks in the syncWeatherData file first. On a miss it tries the legacy SharedPreference
     * utility and copies any value found, so the next call hits the new file. A miss in both
     * returns null and writes nothing.
     */
    public static String getWeatherData(Context context, String key) {
        synchronized (syncWeatherData) {
            SharedPreferences pref = context.getSharedPreferences(syncWeatherData, Context.MODE_PRIVATE);
            String result = pref.getString(key, null);
            if (result == null) {
                result = SharedPreference.getString(context, key, null);
                if (result != null)
                    saveWeatherData(context, key, result);
            }
            return result;
        }
    }

//    ========================== ***** @keyMap @id ***** ==========================

    public static void saveKeyMapWeatherData(Context context, String value) {
        // Saves the key-map string read back by getKeyMapWeatherData. The same lock guards both,
        // so the getter's migration cannot interleave with a save.
        synchronized (syncKeyMapWeatherData) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncKeyMapWeatherData, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(WEATHER_DATA_KEY_MAP, value);
            editor.apply();
        }
    }

    /**
     * Called by callers and also by getKeyLastUpdateMapWeatherData during migration.
     */
    public static void saveKeyMapLastUpdateWeatherData(Context context, long value) {
        synchronized (syncKeyMapLastUpdateWeatherData) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncKeyMapLastUpdateWeatherData, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(WEATHER_DATA_KEY_MAP_LAST_UPDATE, value);
            editor.apply();
        }
    }

    /**
     * 99123 is a sentinel for "not in the new file": in that case the legacy long (default 0) is
     * copied over and returned. A stored value equal to 99123 takes this path as well.
     */
    public static long getKeyLastUpdateMapWeatherData(Context context) {
        synchronized (syncKeyMapLastUpdateWeatherData) {
            SharedPreferences pref = context.getSharedPreferences(syncKeyMapLastUpdateWeatherData, Context.MODE_PRIVATE);
            long value = pref.getLong(WEATHER_DATA_KEY_MAP_LAST_UPDATE, 99123L);
            if (value == 99123) {
                value = SharedPreference.getLong(context, WEATHER_DATA_KEY_MAP_LAST_UPDATE, 0L);
                saveKeyMapLastUpdateWeatherData(context, value);
            }
            return value;
        }
    }

    /**
     * Returns the stored key-map string. When it is absent, the legacy value is saved and
     * returned, or "{}" if that is absent too, so callers always get a non-null string.
     */
    public static String getKeyMapWeatherData(Context context) {
        synchronized (syncKeyMapWeatherData) {
            SharedPreferences pref = context.getSharedPreferences(syncKeyMapWeatherData, Context.MODE_PRIVATE);
            String value = pref.getString(WEATHER_DATA_KEY_MAP, null);
            if (value == null) {
                value = SharedPreference.getString(context, WEATHER_DATA_KEY_MAP, "{}");
                saveKeyMapWeatherData(context, value);
            }

            return value;
        }
    }

    public static void saveWidgetIDUpdateDate(Context context, String value) {
        synchronized (syncWidgetIDUpdateDate) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncWidgetIDUpdateDate, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(WIDGET_APP_IDS, value);
            editor.apply();
        }
    }

    /**
     * Same migration as the key map, with "" as the final default for the widget id string.
     */
    public static String getWidgetIDUpdateDate(Context context) {
        synchronized (syncWidgetIDUpdateDate) {
            SharedPreferences pref = context.getSharedPreferences(syncWidgetIDUpdateDate, Context.MODE_PRIVATE);
            String value = pref.getString(WIDGET_APP_IDS, null);
            if (value == null) {
                value = SharedPreference.getString(context, WIDGET_APP_IDS, "");
                saveWidgetIDUpdateDate(context, value);
            }
            return value;
        }
    }

    /**
     * Preference.saveDataBase writes IS_NEED_UPDATE_ALL here whenever the address list changes.
     */
    public static void saveKeyWeatherDataCurAllChange(Context context, int value) {
        synchronized (syncKeyWeatherDataCurAllChange) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncKeyWeatherDataCurAllChange, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(WEATHER_DATA_IS_NEED_UPDATE, value);
            editor.apply();
        }
    }

    /**
     * 9014 means "not yet in the new file"; the legacy int, defaulting to 0, is then copied over.
     * A stored 9014 is handled the same way.
     */
    public static int getKeyWeatherDataCurAllChange(Context context) {
        synchronized (syncKeyWeatherDataCurAllChange) {
            SharedPreferences pref = context.getSharedPreferences(syncKeyWeatherDataCurAllChange, Context.MODE_PRIVATE);
            int value = pref.getInt(WEATHER_DATA_IS_NEED_UPDATE, 9014);
            if (value == 9014) {
                value = SharedPreference.getInt(context, WEATHER_DATA_IS_NEED_UPDATE, 0);
                saveKeyWeatherDataCurAllChange(context, value);
            }
            return value;
        }
    }

    /**
     * The context must not be null; there is no check here.
     */
    public static void saveApiKeyFindLocation(Context context, String value) {
        synchronized (syncSaveApiKeyFindLocation) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveApiKeyFindLocation, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("API_KEY", value);
            editor.apply();
        }
    }

    /**
     * Falls back to the default preferences and saves the result even when it is the empty
     * default. The stored "" then stops the fallback from running again.
     */
    public static String getApiKeyFindLocation(Context context) {
        synchronized (syncSaveApiKeyFindLocation) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveApiKeyFindLocation, Context.MODE_PRIVATE);
            String value = pref.getString("API_KEY", null);
            if (value == null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String apiKey = preferences.getString("API_KEY", "");
                saveApiKeyFindLocation(context, apiKey);
                return apiKey;
            } else {
                return value;
            }
        }
    }

    /**
     * Boolean preferences cannot tell a stored false from a missing key, so a companion flag key +
     * "_value" records that the key was migrated. Without that flag, the value is read from a
     * legacy file named after the key itself and then saved. Example: for "KEY_LOCK_SCREEN", the
     * first call reads file "KEY_LOCK_SCREEN" and stores both "KEY_LOCK_SCREEN" and
     * "KEY_LOCK_SCREEN_value" = true in WEATHER_BOOLEAN_SPR.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        synchronized (syncSaveBooleanSPR) {
            if (context == null)
                return false;
            if (preferencesBooleanSPR == null)
                preferencesBooleanSPR = context.getSharedPreferences("WEATHER_BOOLEAN_SPR", Context.MODE_PRIVATE);
            boolean haveCache = preferencesBooleanSPR.getBoolean(key + "_value", false);
            if (haveCache) {
                return preferencesBooleanSPR.getBoolean(key, false);
            } else {
                final SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
                boolean value = preferences.getBoolean(key, false);
                // Already holding syncSaveBooleanSPR here; Java monitors are reentrant, so this
                // call does not block.
                saveBooleanSPR(key, value, context);
                return value;
            }

        }
    }


    /**
     * Writes the value and its _value flag in one editor, so from then on the getters treat the
     * key as stored.
     */
    public static void saveBooleanSPR(String key, boolean value, Context context) {
        synchronized (syncSaveBooleanSPR) {
            if (context == null)
                return;

            if (preferencesBooleanSPR == null)
                preferencesBooleanSPR = context.getSharedPreferences("WEATHER_BOOLEAN_SPR", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencesBooleanSPR.edit();
            editor.putBoolean(key, value);
            editor.putBoolean(key + "_value", true);
            editor.apply();


        }
    }

    /**
     * Writes to the syncSaveIntSPR file; the context must be non-null. getIntSPR treats a saved
     * -10001 as absent.
     */
    public static void saveIntSPR(String key, int value, Context context) {
        synchronized (syncSaveIntSPR) {

            SharedPreferences pref = context.getSharedPreferences(syncSaveIntSPR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * -10001 marks "not in the syncSaveIntSPR file". The default preferences are then read (0 if
     * absent) and the result is copied over.
     */
    public static int getIntSPR(String key, Context context) {
        synchronized (syncSaveIntSPR) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveIntSPR, Context.MODE_PRIVATE);
            int value = pref.getInt(key, -10001);
            if (value == -10001) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                int v = preferences.getInt(key, 0);
                saveIntSPR(key, v, context);
                return v;
            }
            return value;
        }
    }

    /**
     * A null context skips the write.
     */
    public static void saveStringSPR(String key, String value, Context context) {
        synchronized (syncSaveStringSPR) {
            if (context == null)
                return;
            SharedPreferences pref = context.getSharedPreferences(syncSaveStringSPR, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * When neither store has the key, the literal "fail" is returned and saved, so later calls
     * also return "fail" from the new file.
     */
    public static String getStringKey(String key, Context context) {
        synchronized (syncSaveStringSPR) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveStringSPR, Context.MODE_PRIVATE);
            String result = pref.getString(key, null);
            if (result == null) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String v = preferences.getString(key, "fail");
                saveStringSPR(key, v, context);
                return v;
            }
            return result;
        }
    }

    /**
     * Reads JSON from the syncSaveObjectSPR file, or else from the default preferences, copying a
     * legacy string over only when it is non-empty. The text is then decoded into type. Only
     * DataParseException is caught, and in that case null is returned.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        Object obj = null;
        synchronized (syncSaveObjectSPR) {
            try {
                SharedPreferences pref = context.getSharedPreferences(syncSaveObjectSPR, Context.MODE_PRIVATE);
                String json = pref.getString(key, null);
                if (json == null) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    json = preferences.getString(key, "");
                    if (!json.equalsIgnoreCase("")) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(key, json);
                        editor.apply();
                    }
                }

                obj = (new GsonHelper()).fromJson(json, type);
            } catch (DataParseException e) {
                e.printStackTrace();
            }
        }
        return obj;

    }

    /**
     * A null obj, a null context or a null JSON result skips the write. Any exception is printed
     * and swallowed.
     */
    public static void saveObjectSPR(Object obj, String key, Context context) {
        try {
            synchronized (syncSaveObjectSPR) {
                if (obj == null)
                    return;

                if (context == null) return;

                SharedPreferences pref = context.getSharedPreferences(syncSaveObjectSPR, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                GsonHelper gson = new GsonHelper();
                String json = gson.toJson(obj);
                if (json == null) return;
                editor.putString(key, json);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static SharedPreferences getPreference() {
        return context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses a preferences file named after the package, with String.valueOf(key) as the key, so any
     * object works; for example, key 5 becomes "5". If the stored value is not an int, getInt
     * throws; this is logged and def is returned.
     */
    public static Integer getInt(Context context, Object key, Integer def) {
        if (context == null) {
            return def;
        }
        SharedPreferences p = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return p.getInt(String.valueOf(key), def);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return def;
    }

    /**
     * Counterpart of getInt, writing to the same package-named file. Failures are logged, not
     * thrown.
     */
    public static void setInt(Context context, Object key, Integer value) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE).edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Same migration as the two-argument getBooleanSPR. The difference: when the value is absent
     * in both places, def is returned, and def is also what gets saved.
     */
    public static boolean getBooleanSPR(String key, Context context, boolean def) {

        synchronized (syncSaveBooleanSPR) {
            if (context == null)
                return def;
            if (preferencesBooleanSPR == null)
                preferencesBooleanSPR = context.getSharedPreferences("WEATHER_BOOLEAN_SPR", Context.MODE_PRIVATE);
            boolean haveCache = preferencesBooleanSPR.getBoolean(key + "_value", false);
            if (haveCache) {
                return preferencesBooleanSPR.getBoolean(key, def);
            } else {
                final SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
                boolean value = preferences.getBoolean(key, def);
                saveBooleanSPR(key, value, context);
                return value;
            }

        }
    }

    /**
     * Like getIntSPR, but the default preferences fall back to def and that value is saved. Once
     * migrated, a later change of def has no effect.
     */
    public static int getIntSPR(String key, Context context, int def) {
        synchronized (syncSaveIntSPR) {

            SharedPreferences pref = context.getSharedPreferences(syncSaveIntSPR, Context.MODE_PRIVATE);
            int value = pref.getInt(key, -10001);
            if (value == -10001) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                int v = preferences.getInt(key, def);
                saveIntSPR(key, v, context);
                return v;
            }
            return value;
        }
    }


    /**
     * No migration: getRequestScheduleExactAlarm returns false until a value is saved.
     */
    public static void saveRequestScheduleExactAlarm(String key, boolean value, Context context) {
        synchronized (syncSaveScheduleExactAlarm) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveScheduleExactAlarm, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

    }


    public static boolean getRequestScheduleExactAlarm(String key, Context context) {
        synchronized (syncSaveScheduleExactAlarm) {
            SharedPreferences pref = context.getSharedPreferences(syncSaveScheduleExactAlarm, Context.MODE_PRIVATE);
            return pref.getBoolean(key, false);
        }
    }

    /**
     * Reads the KEY_LOCK_SCREEN flag through getBooleanSPR, so it is false unless it was set or
     * migrated as true.
     */
    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static void setRadarType(Context context, String type) {
        synchronized (syncSetRadarType) {
            SharedPreferences pref = context.getSharedPreferences(syncSetRadarType, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(RADAR_TYPE, type);
            editor.apply();
        }
    }

    /**
     * Falls back to the default preferences, then to "TEMPERATURE". Whichever value is found is
     * saved, so the next call reads the new file.
     */
    public static String getRadarType(Context context) {
        synchronized (syncSetRadarType) {
            SharedPreferences pref = context.getSharedPreferences(syncSetRadarType, Context.MODE_PRIVATE);
            String type = pref.getString(RADAR_TYPE, null);
            if (type == null) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                String v = preferences.getString(RADAR_TYPE, "TEMPERATURE");
                setRadarType(context, v);
                return v;
            }
            return type;
        }
    }

    /**
     * True when the time since the stored show time exceeds the interval from RemoteConfigHelper.
     * With no stored time, the default 0 makes the elapsed time the full epoch offset, so the
     * result is true unless the interval is larger.
     */
    public static boolean canShowAdsFullScreen(Context context) {
        long time = SharedPreference.getLong(context, FIREBASE_CONFIG_TIME_INTERVAL_SHOW_OPEN_ADS, 0L);
        return System.currentTimeMillis() - time > RemoteConfigHelper.getOpenAdsShowIntervalMillis(context);
    }

    /**
     * time should be in epoch milliseconds, since canShowAdsFullScreen subtracts it from
     * System.currentTimeMillis().
     */
    public static void saveTimeShowAdsFullScreen(Context context, long time) {
        SharedPreference.setLong(context, FIREBASE_CONFIG_TIME_INTERVAL_SHOW_OPEN_ADS, time);
    }


    /**
     * Allows the OPA ad after 600000 ms, ten minutes. If saved at T, a check at T+9 min gives
     * 540000 and false; a check at T+11 min gives 660000 and true.
     */
    public static boolean canShowAdsOPA(Context context) {
        long time = SharedPreference.getLong(context, OPA_SHOW_TIME, 0L);
        return System.currentTimeMillis() - time > 600000L;
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        SharedPreference.setLong(context, OPA_SHOW_TIME, time);
    }


    /**
     * Same rule with 120000 ms, two minutes, measured from the time saved by saveTimeShowAdsGift.
     */
    public static boolean canShowAdsGift(Context context) {
        long time = SharedPreference.getLong(context, GIFT_SHOW_TIME, 0L);
        return System.currentTimeMillis() - time > 120000L;
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        SharedPreference.setLong(context, GIFT_SHOW_TIME, time);
    }

    //    ========================== ***** THOI GIAN LOAD ADS SAU KHI CLICK ADS ***** ==========================
    private static final String ADS_CLICKED_TIME = "key_ads_click_time";

    /**
     * Stamps the click time itself, unlike the other save methods, which take a time argument.
     */
    public static void saveTimeAdsClicked(Context context) {
        SharedPreference.setLong(context, ADS_CLICKED_TIME, System.currentTimeMillis());
    }

    public static boolean canLoadAdsAfterClick(Context context) {
        long time = SharedPreference.getLong(context, ADS_CLICKED_TIME, 0L);
        // 120 * 60 * 1000 is 7,200,000 ms, two hours, computed in int without overflow. With no
        // click stored, the default 0 makes this true.
        return System.currentTimeMillis() - time > 120 * 60 * 1000;
    }
}
