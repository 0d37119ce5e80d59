package compat;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Builds the notification channels the services post on (Android 8 and later).
 */
public abstract class NotificationChannelHelper {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, String name, int importance) {
        // Call only when SDK_INT is at least 26; NotificationChannel does not exist on earlier
        // releases.
        return new NotificationChannel(id, name, importance);
    }
}
