/*
 * Stand-in for the Google Mobile Ads SDK's logger: b logs an error.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class gh0 {
    public static void b(String message) {
        Log.e("Ads", message);
    }
}
