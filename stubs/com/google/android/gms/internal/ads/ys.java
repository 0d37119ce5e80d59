/*
 * Stand-in for a Google Mobile Ads SDK flag: the value it has when nothing sets it.
 */
package com.google.android.gms.internal.ads;

public final class ys {
    private final Object defaultValue;

    ys(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
