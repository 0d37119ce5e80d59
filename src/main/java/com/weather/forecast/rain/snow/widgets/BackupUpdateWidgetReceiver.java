/*
 * Acts as a fallback refresher for the app's widgets. scheduleAlarm arms an alarm about ten
 * minutes ahead that broadcasts back to this receiver, and onReceive refreshes all widgets when
 * the last recorded widget update is more than ten minutes old. scheduleAlarm and cancelAlarm
 * build the same explicit intent with the same request code, so cancelAlarm matches whatever
 * scheduleAlarm armed. scheduleAlarm also cancels first, so at most one alarm stays pending. On
 * Android S and later the receiver re-arms itself after each broadcast.
 */
package com.weather.forecast.rain.snow.widgets;

import widget.BaseWidgetProvider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.weather.forecast.rain.snow.utils.Utils;

public class BackupUpdateWidgetReceiver extends BroadcastReceiver {

    public static void scheduleAlarm(Context context) {
        Log.d("BkUpdateWidgetReceiver", "register alarm");
        BackupUpdateWidgetReceiver.cancelAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BackupUpdateWidgetReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 588722, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
        // 600000 ms is ten minutes. Elapsed-realtime time keeps counting during sleep and ignores
        // wall-clock changes.
        long widgetUpdateTimeout = SystemClock.elapsedRealtime() + 600000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without exact-alarm permission, the code falls back to an inexact, non-waking
            // repeating alarm. That alarm is delivered only once the device is awake for some
            // other reason.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, widgetUpdateTimeout, alarmIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, widgetUpdateTimeout, 600000L, alarmIntent);
            }
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, widgetUpdateTimeout, 600000L, alarmIntent);
        }
    }

    public static void cancelAlarm(Context context) {
        try {
            Log.d("BkUpdateWidgetReceiver", "unregist alarm");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, BackupUpdateWidgetReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 588722, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
            alarmManager.cancel(alarmIntent);
        }catch (Exception ignore) {}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BkUpdateWidgetReceiver", "alarm trigger: " + intent);
        // Example: a last update 12 minutes ago gives 720000 > 600000, so every widget refreshes.
        // At 8 minutes (480000) nothing is updated, and on S and later the alarm is only re-armed.
        if ((System.currentTimeMillis() - BaseWidgetProvider.getLastUpdateTime(context)) > 600000L) {
            Log.d("BkUpdateWidgetReceiver", "call update widget");
            Utils.updateAllWidgets(context);
        }
        // On S and later the alarm fires once, so the next one is scheduled here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            scheduleAlarm(context);
    }
}
