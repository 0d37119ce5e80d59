/*
 * Stand-in for Google Mobile Ads' AdSize, which no registry serves: BANNER = the 320x50 banner,
 * MEDIUM_RECTANGLE = the 300x250 medium rectangle (sizes in dp).
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
