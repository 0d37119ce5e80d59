package weather.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

public abstract class HttpsConfigUpdater {

    /**
     * Failures go to the log only; code 9 is logged as Google Play services being unavailable.
     */
    public static void updateHttpsConfig(Context context) {
        try {
             ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.d("https_conffig", "update https config success");
                }
                @Override
                public void onProviderInstallFailed(int i, Intent intent) {
                    Log.d("https_conffig", "update https config fail: " + i);
                    if (i == 9) {
                        Log.d("https_conffig", "Google play service is not available on your device: " + i);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.d("https_conffig", "update https error: " + ignored.getMessage(), ignored);
        }
    }

}
