/*
 * Builds a frame holding one transparent image button, and reports taps on either of them to a
 * CloseButtonListener through onClick. The constructor picks the icon from a string flag and sizes
 * and pads the button from CloseButtonDimensions. When a Long flag is positive, it also fades the
 * button in from full transparency over that many milliseconds, optionally with a FadeInListener
 * given this view. setButtonVisible later hides or shows the button and stops any running fade
 * when hiding, and getCloseButton lets same-package code reach the inner button.
 */
package app.ads.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.internal.ads.gh0;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.zg0;

import client.ClientFlags;
import client.ClientServices;
import drawables.CloseButtonDrawables;
import runtime.RuntimeServices;

/**
 * This class is used to create a close button that can be placed on an overlay.
 */
public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {

    private final ImageButton closeButton;
    private final CloseButtonListener listener;

    public InterstitialCloseButton(Context context, CloseButtonDimensions dimensions, CloseButtonListener listener) {
        super(context);
        this.listener = listener;
        // The frame listens too, so a tap that lands on the frame around the button also counts as
        // a close.
        this.setOnClickListener(this);
        ImageButton button = new ImageButton(context);
        this.closeButton = button;
        // Must run after closeButton is assigned, because setCloseButtonImage writes to that
        // field.
        setCloseButtonImage();
        // Colour 0 is fully transparent, so only the icon is drawn.
        button.setBackgroundColor(0);
        button.setOnClickListener(this);
        ClientServices.getInstance();
        int paddingLeft = zg0.z(context, dimensions.paddingLeft);
        ClientServices.getInstance();
        // Top padding is always zero, and the height below adds no top term: with size 32, left 4,
        // right 4 and bottom 4, the width input is 40 and the height input is 36.
        int paddingTop = zg0.z(context, 0);
        ClientServices.getInstance();
        int paddingRight = zg0.z(context, dimensions.paddingRight);
        ClientServices.getInstance();
        button.setPadding(paddingLeft, paddingTop, paddingRight, zg0.z(context, dimensions.paddingBottom));
        button.setContentDescription("Interstitial close button");
        ClientServices.getInstance();
        int width = zg0.z(context, dimensions.size + dimensions.paddingLeft + dimensions.paddingRight);
        ClientServices.getInstance();
        int height = zg0.z(context, dimensions.size + dimensions.paddingBottom);
        // The button sits centred in the frame.
        this.addView(button, new LayoutParams(width, height, Gravity.CENTER));
        long duration = (Long) ClientFlags.getInstance().get(ht.b1);
        // Zero or a negative value skips the fade, leaving the button fully opaque.
        if (duration > 0L) {
            FadeInListener fadeInListener;
            if ((Boolean) ClientFlags.getInstance().get(ht.c1)) {
                fadeInListener = new FadeInListener(this);
            } else {
                fadeInListener = null;
            }

            // Fade the button in over the configured duration.
            button.setAlpha(0.0F);
            button.animate().alpha(1.0F).setDuration(duration).setListener(fadeInListener);
        }
    }

    static ImageButton getCloseButton(InterstitialCloseButton closeButtonView) {
        return closeButtonView.closeButton;
    }

    /**
     * A custom cross is used only on API 17 or later, when the flag is non-empty and not
     * "default", resources exist, and the flag is exactly "white" or "black" with its drawable
     * found; every other path, such as a flag of "red", shows android.R.drawable.btn_dialog.
     */
    private final void setCloseButtonImage() {
        String closeButtonImage = (String) ClientFlags.getInstance().get(ht.a1);
        if (PlatformVersion.isAtLeastJellyBeanMR1() && !TextUtils.isEmpty(closeButtonImage) && !"default".equals(closeButtonImage)) {
            Resources resources = RuntimeServices.getInstance().getResources();
            if (resources == null) {
                this.closeButton.setImageResource(android.R.drawable.btn_dialog);
                return;
            }

            Drawable cross = null;
            try {
                if ("white".equals(closeButtonImage)) {
                    cross = resources.getDrawable(CloseButtonDrawables.white);
                } else if ("black".equals(closeButtonImage)) {
                    cross = resources.getDrawable(CloseButtonDrawables.black);
                }
            } catch (Resources.NotFoundException exception) {
                // The exception is caught; cross stays null, so the check below falls back to the
                // default icon.
                gh0.b("Close button resource not found, falling back to default.");
            }

            if (cross == null) {
                this.closeButton.setImageResource(android.R.drawable.btn_dialog);
                return;
            }

            this.closeButton.setImageDrawable(cross);
            // Custom drawables are drawn centred at their own size rather than scaled.
            this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
            return;
        }

        this.closeButton.setImageResource(android.R.drawable.btn_dialog);
    }

    /**
     * Hiding uses GONE, so the button also stops taking layout space; showing it again does not
     * restart the fade.
     */
    public final void setButtonVisible(boolean isVisible) {
        if (!isVisible) {
            this.closeButton.setVisibility(View.GONE);
            long fadeDuration = (Long) ClientFlags.getInstance().get(ht.b1);
            if (fadeDuration > 0L) {
                this.closeButton.animate().cancel();
                this.closeButton.clearAnimation();
            }
        } else {
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View view) {
        CloseButtonListener closeListener = this.listener;
        // Without a listener, a click does nothing.
        if (closeListener != null) {
            closeListener.onCloseButtonClicked();
        }
    }
}
