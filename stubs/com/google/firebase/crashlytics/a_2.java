/*
 * Stand-in for Firebase Crashlytics under the name one caller uses (a() = getInstance, c = recordException).
 */
package com.google.firebase.crashlytics;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void c(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
