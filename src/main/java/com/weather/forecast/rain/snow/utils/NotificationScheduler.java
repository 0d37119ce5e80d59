/*
 * Starts and stops the app's notification service and keeps two alarms. A daily wall-clock alarm
 * starts AlarmService at DAILY_NOTIFICATION_HOUR using request code 1100. A schedule alarm fires a
 * broadcast to AlarmScheduleNotiReceiver ten minutes out, exactly or inexactly repeating depending
 * on the exact-alarm permission, using request code 1122. Each cancel method works by rebuilding a
 * PendingIntent with the same component, action and request code as the one scheduled, so those
 * values must stay in step. The service's foreground notification uses a minimum-importance
 * channel.
 */
package com.weather.forecast.rain.snow.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.receiver.AlarmScheduleNotiReceiver;
import com.weather.forecast.rain.snow.service.AlarmService;
import com.weather.forecast.rain.snow.service.NotificationBuilders;
import com.weather.forecast.rain.snow.service.NotificationService;

import compat.NotificationChannelHelper;

import java.util.Calendar;

public abstract class NotificationScheduler {
    /**
     * Used both as the alarm hour and as the "HOUR_OF_DAY" extra sent to AlarmService.
     */
    private static final int DAILY_NOTIFICATION_HOUR = 7;

    /**
     * Removes notification 1122, cancels any alarm that targets NotificationService with code
     * 1122, then cancels the broadcast schedule alarm.
     */
    public static void stopForegroundNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(1122);
        cancelForegroundService(context);
        cancelScheduleAlarm(context);
    }

    /**
     * On Android 8.0 and later, foreground notifications need a channel; re-creating an existing
     * channel id does not duplicate it.
     */
    private static void createForegroundChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelHelper.createChannel(
                    "ForegroundService",
                    "ForegroundService",
                    NotificationManager.IMPORTANCE_MIN
            );
            // Minimum importance and no badge keep the ongoing service notification unobtrusive.
            channel.setShowBadge(false);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Does nothing before Android 8.0. After it, the channel is created first, because the builder
     * posts to that channel id.
     */
    public static void startForegroundNotification(Service service, int notifyId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel(service);

            Notification.Builder builder = NotificationBuilders.createBuilder(service, "ForegroundService");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            try {
                // Failures to enter the foreground are recorded to Crashlytics rather than
                // crashing the service.
                service.startForeground(notifyId, builder.build());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Starts NotificationService, then arms the schedule alarm.
     */
    public static void startNotificationServiceAndSchedule(Context activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(new Intent(activity, NotificationService.class));
            } else {
                activity.startService(new Intent(activity, NotificationService.class));
            }
            // Sits in the same try as the service start, so if starting the service throws, the
            // alarm is not scheduled.
            scheduleNotificationAlarm(activity);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // cancel the daily notification alarm
    public static void onNotificationStart(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by matching the PendingIntent from getDailyAlarmIntent; extras do not take part
        // in that match.
        alarmManager.cancel(getDailyAlarmIntent(context));
    }

    // schedule the daily notification alarm at its hour, repeating each day
    public static void onServiceIdle(Context context) {
        // Example: at 09:30 the 07:00 time today is already past, so the first run moves to 07:00
        // tomorrow. At 06:00 it stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DAILY_NOTIFICATION_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP follows wall-clock time and wakes the device; the system may batch these
        // repeating alarms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getDailyAlarmIntent(context));
    }

    private static PendingIntent getDailyAlarmIntent(Context context) {
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for code 1100 and refreshes its extras on
        // each call.
        Intent intent = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", DAILY_NOTIFICATION_HOUR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later, the alarm must start the service as a foreground service.
            return PendingIntent.getForegroundService(context, 1100, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return PendingIntent.getService(context, 1100, intent, Utils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void startNotificationService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The start is posted to the main thread. Any failure there is swallowed, so callers
            // get no signal that the service did not start.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> startForegroundServiceSafely(context));
        } else {
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    private static void startForegroundServiceSafely(Context context) {
        try {
            context.startForegroundService(new Intent(context, NotificationService.class));
        } catch (Exception ignored) {
            // ignore
        }
    }

    // schedule the periodic notification alarm
    public static void scheduleNotificationAlarm(Context context) {
        // first: cancel previous alarm
        cancelScheduleAlarm(context);

        // second: schedule alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmScheduleNotiReceiver.class);
        intent.setAction("com.weather.forecast.rain.snow.receiver.SCHEDULE_NOTIFY");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                1122,
                intent,
                Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
        // The first run is 600000 ms (10 minutes) after now on the boot-time clock, so wall-clock
        // changes do not shift it.
        long firstTime = SystemClock.elapsedRealtime() + 600000L;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if the app has permission to schedule exact alarms
            if (!alarmManager.canScheduleExactAlarms() && !PreferenceHelper.getRequestScheduleExactAlarm("KEY_REQUEST_SCHEDULE_EXACT_ALARM", context)) {
                // request permission
                if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    // show request permission dialog
                    PermissionHelper.showExactAlarmPermissionDialog((Activity) context);
                    // save request to preference
                    PreferenceHelper.saveRequestScheduleExactAlarm("KEY_REQUEST_SCHEDULE_EXACT_ALARM", true, (Activity) context);
                }

                // if permission not granted, use setRepeating instead
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 600000L, pendingIntent);
            } else {
                // if permission granted, use setExact
                if (alarmManager.canScheduleExactAlarms()) {
                    // An exact alarm fires once and does not repeat by itself, unlike the
                    // setRepeating branches.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
                } else {
                    // if permission not granted, use setRepeating instead
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 600000L, pendingIntent);
                }
            }
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 600000L, pendingIntent);
        }
    }

    private static void cancelForegroundService(Context context) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationService.class);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must match code 1122 and the NotificationService component used for any alarm of
                // that kind, or the cancel finds nothing.
                pendingIntent = PendingIntent.getForegroundService(
                        context,
                        1122,
                        intent,
                        Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
                );
            } else {
                pendingIntent = PendingIntent.getService(
                        context,
                        1122,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE
                );
            }

            alarm.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cancelScheduleAlarm(Context context) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmScheduleNotiReceiver.class);
            intent.setAction("com.weather.forecast.rain.snow.receiver.SCHEDULE_NOTIFY");
            // Same receiver, action and request code as in scheduleNotificationAlarm, so this
            // matches and cancels that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1122,
                    intent,
                    Utils.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));

            alarm.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
