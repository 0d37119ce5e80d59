/*
 * Reports whether the default display is off, falling back to the power manager's interactive
 * state if the display state cannot be read.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenStateUtils {
    public static boolean isScreenOff(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);

            try {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int state = display.getState();
                // Only STATE_OFF counts as off; doze and other low-power states report the screen
                // as on.
                return state == Display.STATE_OFF;
            } catch (Exception e) {
                // Fallback: a non-interactive device is treated as screen off.
                return !powerManager.isInteractive(); // check if screen on
            }
        } catch (Exception e) {
            // If even the power service cannot be read, the screen is assumed to be on.
            return false;
        }
    }
}
