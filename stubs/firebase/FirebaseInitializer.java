/*
 * Stand-in for Firebase's app initialisation, which no registry serves: it only notes the context.
 */
package firebase;

import android.content.Context;

public class FirebaseInitializer {
    private static Context appContext;

    public static synchronized void ensureInitialized(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
