/*
 * Starts NotificationService when it receives a broadcast, but only if the ongoing-notification
 * preference is on; otherwise it does nothing. Any exception raised while starting the service is
 * logged and not thrown.
 */
package com.weather.forecast.rain.snow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.service.NotificationService;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                Intent serviceIntent = new Intent(context, NotificationService.class);
                // From API 26, a service started from the background must be started with
                // startForegroundService, and it must then go foreground soon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
