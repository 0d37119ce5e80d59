/*
 * Covers two parts of AdUtils: an interstitial load that reports failure through its callback, and
 * the ad gate that stops allowing ads after a VPN is seen at a later network recheck. The second
 * test sets AdUtils's static fields installerChecked and lastNetworkCheckTime by reflection to
 * control when checks run.
 */
package com.weather.forecast.rain.snow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    @Test
    public void interstitialLoadReportsNoFillToTheCallback() {
        StringBuilder heard = new StringBuilder();
        // Every callback method appends its own word, so the final string shows exactly which ones
        // ran and in what order.
        AdUtils.loadInterstitialAd(RuntimeEnvironment.getApplication(), "interstitial_open_app",
                new AdUtils.AdLoadCallback() {
                    public void onLoaded(InterstitialAd ad) { heard.append("loaded "); }
                    public void onLoadFailed() { heard.append("failed "); }
                    public void onShown() { heard.append("shown "); }
                    public void onDismissed() { heard.append("dismissed "); }
                    public void onFailedToShow() { heard.append("failedToShow "); }
                    public void onClicked() { heard.append("clicked "); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, only the load failure has been reported.
        assertEquals("failed ", heard.toString());
    }

    @Test
    public void aVpnTurnedOnLaterStopsTheAdsAtTheNextRecheck() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the Play store as the installer, so the installer check passes.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        // Clearing both statics makes the first call run the installer and network checks from
        // scratch.
        ReflectionHelpers.setStaticField(AdUtils.class, "installerChecked", false);
        ReflectionHelpers.setStaticField(AdUtils.class, "lastNetworkCheckTime", 0L);
        assertTrue(AdUtils.shouldShowAds(context));

        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Adds VPN transport to the active network's capabilities.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        // Five seconds on: the next call rechecks.
        ReflectionHelpers.setStaticField(AdUtils.class, "lastNetworkCheckTime", System.currentTimeMillis() - 6000);
        assertFalse(AdUtils.shouldShowAds(context));
        ReflectionHelpers.setStaticField(AdUtils.class, "installerChecked", false); // for later tests
    }
}
