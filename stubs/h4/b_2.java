/*
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: b = onAdLoaded, a = onAdFailedToLoad.
 */
package h4;

import w3.l_2;

public abstract class b_2 {
    public void b(Object ad) {
    }

    public void a(l_2 loadAdError) {
    }
}
