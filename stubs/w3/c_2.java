/*
 * Stand-in for Google Mobile Ads' AdListener: P = onAdClicked, e = onAdFailedToLoad,
 * i = onAdLoaded, m = onAdOpened. Every method does nothing unless overridden.
 */
package w3;

public abstract class c_2 {
    public void P() {
    }

    public void e(l_2 loadAdError) {
    }

    public void i() {
    }

    public void m() {
    }
}
