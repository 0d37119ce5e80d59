/*
 * Asks Google Play services to install or update the device's security provider in the background
 * through ProviderInstaller.installIfNeededAsync. Success and failure are only logged, and
 * SERVICE_INVALID gets an extra line. Nothing is returned or rethrown, so callers learn nothing of
 * the outcome.
 */
package weather.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.security.ProviderInstaller;

public abstract class HttpsConfigUpdater {

    public static void updateHttpsConfig(Context context) {
        try {
             ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.d("https_conffig", "update https config success");
                }
                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    Log.d("https_conffig", "update https config fail: " + errorCode);
                    if (errorCode == ConnectionResult.SERVICE_INVALID) {
                        Log.d("https_conffig", "Google play service is not available on your device: " + errorCode);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the install is logged with its stack trace and
            // swallowed.
            Log.d("https_conffig", "update https error: " + e.getMessage(), e);
        }
    }

}
