/*
 * Stand-in for Google Mobile Ads' AdView (b = loadAd): an empty FrameLayout that can be placed in
 * layouts. There are no ads here, so every load reports NO_FILL to the listener on the main thread
 * and nothing is shown.
 */
package w3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    private g_2 adSize;
    private String adUnitId;
    private c_2 adListener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.e(l_2.noFill());
            }
        });
    }
}
