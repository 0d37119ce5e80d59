package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weather.forecast.rain.snow.database.PreferenceHelper;

/**
 * The notification-permission prompt (Android 13 and later): asked once after install, with request
 * code 1668, which the first-run screen handles.
 */
public class PermissionPrompt {
    private static final String KEY_ASKED = "KEY_NOTIFICATION_PERMISSION_ASKED";

    public static boolean isNeeded(Context context) {
        // Below Android 13 there is no runtime grant for posting notifications. Otherwise it asks
        // only when the permission is not granted and has not been asked before.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && !PreferenceHelper.getBooleanSPR(KEY_ASKED, context);
    }

    public static void request(Activity activity) {
        // The flag is saved before asking, so a denial or a dismissed dialog is not asked again.
        PreferenceHelper.saveBooleanSPR(KEY_ASKED, true, activity);
        // 1668 must match the request code the first-run screen checks in its result callback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1668);
    }

    /** A fresh install asks again, even when restored settings say it was asked before. */
    public static void onFirstInstall(Context context) {
        PreferenceHelper.saveBooleanSPR(KEY_ASKED, false, context);
    }
}
