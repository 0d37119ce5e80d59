/*
 * Stand-in for the maker's utility library (com.utility), which no registry serves: typed values in the
 * app's default SharedPreferences.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static Integer getInt(Context context, String key, Integer defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, Integer value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static Long getLong(Context context, String key, Long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, Long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
