package com.weather.forecast.rain.snow;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import org.robolectric.util.ReflectionHelpers;

/** The app keeps its boolean settings file and address lists in static fields; each test starts without them. */
public final class TestState {
    public static void reset() {
        // Cleared so the next read reloads settings for this test instead of reusing a cached file
        // from an earlier test.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "preferencesBooleanSPR", null);
        for (String list : new String[]{"listAddress", "mListAddress", "currentAddress"})
            ReflectionHelpers.setStaticField(ApplicationModules.class, list, null);
    }
}
