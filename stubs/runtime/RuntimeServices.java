/*
 * Stand-in for the Google Mobile Ads SDK's runtime services: getResources gives the resources
 * that hold the SDK's own drawables. No SDK module is loaded here, so they are the system's.
 */
package runtime;

import android.content.res.Resources;

public final class RuntimeServices {
    private static final RuntimeServices INSTANCE = new RuntimeServices();

    public static RuntimeServices getInstance() {
        return INSTANCE;
    }

    public Resources getResources() {
        return Resources.getSystem();
    }
}
