/*
 * Groups runtime-permission helpers: a one-time dialog that sends the user to the exact-alarm
 * settings screen, a notification-permission request that is queued by item position, and a check
 * of whether notifications are enabled. Notification permission requests share one static list.
 * Only the first position added while the list is empty triggers the system request, and later
 * ones wait in the list until clearPendingRequests empties it. areNotificationsEnabled needs an
 * instance because it reads the stored context.
 */
package com.weather.forecast.rain.snow.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PermissionHelper {
    /**
     * Fragments receiving the permission result identify it by this request code.
     */
    private final static int REQUEST_NOTIFICATION = 1668;
    /**
     * Shared by all callers; holds positions as boxed Integers.
     */
    private static ArrayList pendingNotificationRequests = new ArrayList();
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public static void clearPendingRequests() {
        pendingNotificationRequests.clear();
    }

    /**
     * The int is boxed, so contains compares by Integer value.
     */
    public static boolean hasPendingRequest(int position) {
        return pendingNotificationRequests.contains(position);
    }

    private static void openExactAlarmSettings(Context context, DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        // The "package:" data URI points the system screen at this app rather than at a generic
        // list.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void showExactAlarmPermissionDialog(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The dialog appears only on Android 12 and later, and only while exact alarms are not
            // allowed; the cancel button just dismisses it.
            if (!alarmManager.canScheduleExactAlarms()) {
                // show dialog
                new AlertDialog.Builder(context)
                        .setTitle(R.string.wfr_title_permission_send_notification)
                        .setMessage(R.string.wfr_msg_permission_send_notification)
                        .setPositiveButton(R.string.wfr_btn_ok_permission_send_notification, (dialog, which) -> openExactAlarmSettings(context, dialog, which))
                        .setNegativeButton(R.string.wfr_btn_cancel_permission_send_notification, null)
                        .show();
            }
        }
    }

    public static void requestNotificationPermission(Fragment fragment, int position) {
        // Only an empty list sends a system request; while one is outstanding, other positions are
        // only recorded, so a result handler can serve them together.
        if (pendingNotificationRequests.isEmpty()) {
            pendingNotificationRequests.add(position);
            fragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PermissionHelper.REQUEST_NOTIFICATION);
        } else {
            pendingNotificationRequests.add(position);
        }
    }

    public static void showEnableNotificationToast(Context context) {
        Toast.makeText(context, R.string.wfr_txt_enable_notification, Toast.LENGTH_LONG).show();
    }

    /**
     * On Android 7.0 and later the answer comes straight from NotificationManager.
     */
    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();

        }
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            // Older versions read the hidden app-op through reflection: the OP_POST_NOTIFICATION
            // code and checkOpNoThrow(op, uid, package).
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when any reflective step fails, so in that case notifications are reported as
        // disabled.
        return false;
    }
}
