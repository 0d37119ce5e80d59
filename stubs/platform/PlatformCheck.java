/*
 * Stand-in for the Google Mobile Ads SDK's platform check: custom close button images need
 * API 17 or later.
 */
package platform;

import android.os.Build;

public final class PlatformCheck {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
