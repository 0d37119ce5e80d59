/*
 * Stand-in for Firebase's `Firebase` entry object (firebase-common), which no registry serves: the
 * receiver that `Firebase.app` (FirebaseKt.getApp) is called on.
 */
package com.google.firebase;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
