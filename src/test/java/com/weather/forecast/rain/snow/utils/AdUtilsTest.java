package com.weather.forecast.rain.snow.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    @Test
    public void interstitialLoadReportsNoFillToTheCallback() {
        StringBuilder heard = new StringBuilder();
        AdUtils.loadInterstitialAd(RuntimeEnvironment.getApplication(), "interstitial_open_app",
                new AdUtils.AdLoadCallback() {
                    public void onLoaded(h4.a_2 ad) { heard.append("loaded "); }
                    public void onLoadFailed() { heard.append("failed "); }
                    public void onShown() { heard.append("shown "); }
                    public void onDismissed() { heard.append("dismissed "); }
                    public void onFailedToShow() { heard.append("failedToShow "); }
                    public void onClicked() { heard.append("clicked "); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed ", heard.toString());
    }
}
