/*
 * Handles one custom action by starting the notification service and then scheduling the
 * notification alarm, and logs a warning for any other action. After either branch, it refreshes
 * all widgets on the main thread if a widget is placed.
 */
package com.weather.forecast.rain.snow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.Utils;

public class AlarmScheduleNotiReceiver extends BroadcastReceiver {

    private static void updateWidget(Context context) {
        Utils.updateAllWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Calling equals on the constant means a null action falls to the warning branch and does
        // not throw.
        if ("com.weather.forecast.rain.snow.receiver.SCHEDULE_NOTIFY".equals(action)) {
            NotificationScheduler.startNotificationServiceAndSchedule(context);
            NotificationScheduler.scheduleNotificationAlarm(context);

        } else {
            Log.w("AlarmReceiver", "Unknown or unauthorized action: " + action);
        }

        // This runs for every action, recognised or not.
        try {

            if (context != null && Utils.isWidgetPlaced(context)) {
                // Posting to the main looper runs the widget update on the main thread after
                // onReceive has returned.
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateWidget(context);
                });


            }
        } catch (Exception e) {
            Log.d("AlarmReceiver", "Update widget exception: ");

        }

    }
}
