/*
 * Stand-in for Google Mobile Ads' MobileAds (a = initialize), which no registry serves.
 * Initialisation completes at once: the listener hears READY on the calling thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public enum InitializationStatus { READY }

    public interface OnInitializationCompleteListener {
        void a(InitializationStatus status);
    }

    public static void a(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.a(InitializationStatus.READY);
        }
    }
}
