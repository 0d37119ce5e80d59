/*
 * Stand-in for Google Mobile Ads' InterstitialAd: b = load, c = setFullScreenContentCallback,
 * e = show. There are no ads here: every load reports NO_FILL to the callback on the main thread,
 * so no instance is ever handed out.
 */
package h4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import w3.f_2;
import w3.k_2;
import w3.l_2;

public abstract class a_2 {

    public static void b(Context context, String adUnitId, f_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(l_2.noFill()));
    }

    public abstract void c(k_2 callback);

    public abstract void e(Activity activity);
}
