/*
 * Stand-in for firebase-common's `Firebase.app` extension (FirebaseKt.getApp), which no registry
 * serves: it answers the default app.
 */
package com.google.firebase;

public final class FirebaseKt {

    private FirebaseKt() {
    }

    public static FirebaseApp getApp(Firebase firebase) {
        return FirebaseApp.getInstance();
    }
}
