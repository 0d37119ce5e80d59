/*
 * Reads feature flags and ad timing from Firebase Remote Config. initRemoteConfig sets a 12-hour
 * minimum fetch interval and in-app defaults, then fetches and activates the remote values in the
 * background. Each getter initializes Firebase before reading, and returns a fixed fallback only
 * if that read throws. Most fallbacks equal the in-app defaults, so a missing config behaves like
 * the defaults.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.Task;

public abstract class RemoteConfigHelper {
    /**
     * Returns the last activated remote value, or the in-app default once initRemoteConfig has
     * registered it.
     */
    public static boolean isCheckForUpdateEnabled(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean("check_for_update");
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isOpenAdsInFirstFragment(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean("open_opa_in_first_fragment");
        } catch (Exception e) {
            return false;
        }
    }

    public static long getOpenAdsShowIntervalMillis(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getLong("time_interval_show_open_ads");
        } catch (Exception e) {
            // One hour, 3600000 ms, the same value as the registered default.
            return TimeUnit.HOURS.toMillis(1);
        }
    }

    public static long getOpenAdsWaitMillis(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getLong("time_wait_open_ads");
        } catch (Exception e) {
            return 4500L;
        }
    }

    public static boolean isAdmobShowConsent(Context context) {
        try {
            FirebaseApp.initializeApp(context);
            return FirebaseRemoteConfig.getInstance().getBoolean("admob_show_consent");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only logs the result; the getters pick up activated values on their next call.
     */
    private static void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            Log.d("firebasecfg", "Fetch Succeeded");
        } else {
            Log.d("firebasecfg", "Fetch Failed");
        }
    }

    /**
     * Without an initialized Firebase app the method records the problem and returns, leaving no
     * defaults or fetch in place.
     */
    public static void initRemoteConfig(Context ctx) {
        FirebaseRemoteConfig firebaseRemoteConfig;
        try {
            FirebaseApp.initializeApp(ctx);
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("FirebaseApp initializeApp return null"));
            return;
        }
        // Minimum interval between fetches: 12 hours.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalSeconds(TimeUnit.HOURS.toSeconds(12))
                .build();
        // Twelve hours is 43200 seconds; fetches within that window are served from cache.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("show_ads", true);
        remoteConfigDefaults.put("admob_show_consent", true);
        remoteConfigDefaults.put("time_wait_open_ads", 4500L);
        remoteConfigDefaults.put("time_interval_show_open_ads", TimeUnit.HOURS.toMillis(1));
        remoteConfigDefaults.put("open_opa_in_first_fragment", false);
        remoteConfigDefaults.put("check_for_update", true);
        // Registering defaults and the fetch are asynchronous, so getters called right after may
        // still see values from before.
        firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        // fetchAndActivate applies fetched values as soon as they arrive, within the same app
        // session.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> onFetchComplete(task));
    }
}
