/*
 * Stand-in for the default Firebase app and its component registry (firebase-common), which no
 * registry serves: `Firebase.app` (a) and `FirebaseApp.get(Class)` (j). Components are registered
 * with put; j answers the one registered for a class, or null.
 */
package z6;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class n_2 {
    private static final n_2 app = new n_2();

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    private n_2() {
    }

    public static n_2 a(c_2 firebase) {
        return app;
    }

    @SuppressWarnings("unchecked")
    public <T> T j(Class<T> type) {
        return (T) components.get(type);
    }

    public <T> void put(Class<T> type, T component) {
        components.put(type, component);
    }
}
