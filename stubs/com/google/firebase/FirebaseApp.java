/*
 * Stand-in for the default Firebase app and its component registry (firebase-common), which no
 * registry serves: initializeApp only notes the context; get answers the component registered for a
 * class with put, or null.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseApp {
    private static final FirebaseApp app = new FirebaseApp();
    private static Context appContext;

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    private FirebaseApp() {
    }

    public static synchronized void initializeApp(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static FirebaseApp getInstance() {
        // Never throws when uninitialized, unlike Firebase, which throws IllegalStateException.
        return app;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        return (T) components.get(type);
    }

    public <T> void put(Class<T> type, T component) {
        components.put(type, component);
    }
}
