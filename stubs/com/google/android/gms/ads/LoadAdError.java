/*
 * Stand-in for Google Mobile Ads' LoadAdError, which no registry serves. The stand-in SDK has no ads,
 * so every load fails with NO_FILL.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
