/*
 * Stand-in for the Google Mobile Ads SDK's activity overlay base: an overlay runs inside a host
 * activity, which hands on its lifecycle calls; overlayState records how far it got.
 */
package app.ads.overlay;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityOverlay {
    protected final Activity activity;
    protected int overlayState;

    public ActivityOverlay(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }
}
