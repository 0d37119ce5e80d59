/*
 * Stand-in for the Google Mobile Ads SDK's close button drawables (white and black crosses),
 * here the platform's close icons.
 */
package drawables;

public final class CloseButtonDrawables {
    public static final int white = android.R.drawable.ic_menu_close_clear_cancel;
    public static final int black = android.R.drawable.ic_delete;
}
