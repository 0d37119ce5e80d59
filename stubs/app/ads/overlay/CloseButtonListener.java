/*
 * Stand-in for the Google Mobile Ads SDK's close button listener: told when the close button is
 * clicked.
 */
package app.ads.overlay;

public interface CloseButtonListener {
    void onCloseButtonClicked();
}
