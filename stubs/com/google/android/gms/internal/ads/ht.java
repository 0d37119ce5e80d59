/*
 * Stand-in for the Google Mobile Ads SDK's flag table, with the flags the overlay close button
 * reads: a1 = close button image ("default", "white" or "black"), b1 = fade-in duration in ms
 * (0 = no fade), c1 = whether the fade has a listener.
 */
package com.google.android.gms.internal.ads;

public final class ht {
    public static final ys a1 = new ys("default");
    public static final ys b1 = new ys(0L);
    public static final ys c1 = new ys(false);
}
