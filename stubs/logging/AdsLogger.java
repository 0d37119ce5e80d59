/*
 * Stand-in for the Google Mobile Ads SDK's logger.
 */
package logging;

import android.util.Log;

public final class AdsLogger {
    public static void log(String message) {
        Log.w("Ads", message);
    }
}
