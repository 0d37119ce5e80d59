/*
 * An ActivityOverlay whose onCreate only logs a message, sets the inherited overlayState to 4 and
 * finishes the wrapped activity.
 */
package app.ads.overlay;

import android.app.Activity;
import android.os.Bundle;

import logging.AdsLogger;

/**
 * Finishes the hosting activity when no valid overlay is available.
 */
public final class OverlayFinisherActivity extends ActivityOverlay {
    public OverlayFinisherActivity(final Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        AdsLogger.log("AdOverlayParcel is null or does not contain valid overlay type.");
        this.overlayState = 4;
        this.activity.finish();
    }
}
