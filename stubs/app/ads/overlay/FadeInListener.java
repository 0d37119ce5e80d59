/*
 * Stand-in for the Google Mobile Ads SDK's close button fade-in listener: a fade that is stopped
 * part way leaves the button fully opaque, so it shows fully when made visible again.
 */
package app.ads.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FadeInListener extends AnimatorListenerAdapter {
    private final InterstitialCloseButton closeButton;

    FadeInListener(InterstitialCloseButton closeButton) {
        this.closeButton = closeButton;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        InterstitialCloseButton.getCloseButton(closeButton).setAlpha(1.0F);
    }
}
