/*
 * Stand-in for the Google Mobile Ads SDK's display helper: z converts dp to pixels.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.TypedValue;

public final class zg0 {
    public static int z(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
