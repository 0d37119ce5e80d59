/*
 * Stand-in for the maker's utility library (com.utility), which no registry serves: logging to logcat.
 */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void logd(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
