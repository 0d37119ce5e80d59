/*
 * Refreshes all widgets on each broadcast it gets, but only while the device is interactive, so no
 * work is done with the screen off.
 */
package com.weather.forecast.rain.snow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.weather.forecast.rain.snow.utils.Utils;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();
        if (isScreenOn) {
            Utils.updateAllWidgets(context);
        }
    }

}
