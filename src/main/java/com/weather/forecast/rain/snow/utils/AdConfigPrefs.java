/*
 * Returns the time the app was first asked for its first-open time, stored in the private
 * "ad_config_pref" preferences file, so every later call gets the same value back.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdConfigPrefs {

	public static long getFirstOpenTime(Context context) {
		SharedPreferences pref = getAdConfigPrefs(context);
		long timeFirstOpen = pref.getLong("KEY_TIME_OPEN_APP_FIRST", 0);
		// A stored value of 0 or less counts as unset, so the first call saves the current time.
		// apply() writes in the background, but the caller gets the same in-memory time either
		// way.
		if (timeFirstOpen <= 0) {
			timeFirstOpen = System.currentTimeMillis();
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("KEY_TIME_OPEN_APP_FIRST", timeFirstOpen);
			edit.apply();
		}
		return timeFirstOpen;
	}
	
	private static SharedPreferences getAdConfigPrefs(Context context) {
		return context.getSharedPreferences("ad_config_pref", Context.MODE_PRIVATE);
	}
}
