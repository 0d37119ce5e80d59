/*
 * Stand-in for the Google Mobile Ads SDK's close button dimensions, in dp.
 */
package app.ads.overlay;

public final class CloseButtonDimensions {
    public final int size;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;

    public CloseButtonDimensions(int size, int paddingLeft, int paddingRight, int paddingBottom) {
        this.size = size;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }
}
