/*
 * Checks and requests runtime permissions through the AndroidX compat helpers. The phone-state
 * methods are instance methods reached through a lazily created singleton, while the location
 * check is static.
 */
package com.weather.forecast.rain.snow.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * Created on first use without synchronization, and never reset.
     */
    private static PermissionUtils instance;

    public static PermissionUtils getInstance() {
        if (instance == null)
            instance = new PermissionUtils();

        return instance;
    }

    public boolean hasPhoneStatePermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        	== PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // A request can be made only from an Activity; any other context is silently ignored. The
        // result arrives in that Activity with request code 1010.
        if (context instanceof Activity)
            androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[] {
				Manifest.permission.READ_PHONE_STATE
			}, 1010);
    }

    public static boolean hasLocationPermission(Context context) {
        boolean allGranted = true;
        int fine = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Android 12+ (API 31+): either fine or coarse location is enough
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 on, a user can grant approximate location only, so either coarse or fine
            // location counts as granted.
            if (fine != PackageManager.PERMISSION_GRANTED
					&& coarse != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        } else {
            // Below API 31, the check requires both fine and coarse location.
            if (fine != PackageManager.PERMISSION_GRANTED
					|| coarse != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        return allGranted;
    }
}
