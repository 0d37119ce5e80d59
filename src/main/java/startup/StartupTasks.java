package startup;

import android.content.Context;

import com.weather.forecast.rain.snow.utils.RemoteConfigHelper;

import firebase.FirebaseInitializer;

/**
 * The app's own work at process start: Firebase first, then Remote Config with its defaults.
 */
public abstract class StartupTasks {

    public static void prepare(Context context) {
        FirebaseInitializer.ensureInitialized(context);
    }

    public static void start(Context context) {
        RemoteConfigHelper.initRemoteConfig(context);
    }
}
