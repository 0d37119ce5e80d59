package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.weather.forecast.rain.snow.utils.RemoteConfigHelper;

/**
 * The app's own work at process start: Firebase first, then Remote Config with its defaults.
 */
public abstract class StartupTasks {

    public static void prepare(Context context) {
        // Must run before start, since Remote Config needs an initialised FirebaseApp.
        FirebaseApp.initializeApp(context);
    }

    public static void start(Context context) {
        RemoteConfigHelper.initRemoteConfig(context);
    }
}
