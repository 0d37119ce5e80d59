/*
 * Decides whether ads may be shown, and builds and loads banner and interstitial ads with Google
 * Mobile Ads. shouldShowAds is the gate. It runs isAdsAllowed, which runs a chain of checks on the
 * device and its environment, and caches the answer in static fields for five seconds. The
 * emulator and installer results are kept for the life of the process. The VPN result is cleared
 * at each five-second recheck. Banners are created hidden and start loading at once, and
 * showBanner later puts one into a container only while shouldShowAds is true. loadInterstitialAd
 * passes each load and full-screen event to a single AdLoadCallback.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.utility.DebugLog;
import com.weather.forecast.rain.snow.BuildFlags;
import com.weather.forecast.rain.snow.R;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Ads are not shown when:
 * - MCC is 432 or 417
 * - the app was not installed from the Play Store
 * - running on an emulator
 * - the time zone is restricted
 * - the locale is restricted
 * - a VPN transport is active
 *
 * The combined result is recomputed at most every 5 seconds.
 */
public abstract class AdUtils
{
    /**
     * Null until the first emulator check. After that it holds the answer for the rest of the
     * process, because the Build fields it reads never change while the app runs.
     */
    private static Boolean cachedEmulatorCheck = null;

    /**
     * Set once a lookup returns without throwing. From then on, installedFromPlayStore is returned
     * without asking PackageManager again.
     */
    private static boolean installerChecked = false;

    private static boolean installedFromPlayStore = false;

    // network check cache
    private static long lastNetworkCheckTime = 0;
    /**
     * Cleared at each five-second recheck in shouldShowAds, so a VPN started or stopped later is
     * noticed at the next recheck.
     */
    private static Boolean cachedNetworkCheck = null;
    /**
     * Starts false, but the first call to shouldShowAds always recomputes it, because
     * lastNetworkCheckTime starts at 0 and any current time is more than 5000 ms past that.
     */
    private static boolean cachedShowAds = false;

    /**
     * The MCC is read from the resource configuration. It can be 0 when no SIM or network has
     * supplied one, and 0 does not match either value.
     */
    private static boolean isRestrictedMcc(Context context)
    {
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc == 432 || mcc == 417;
    }

    /**
     * If the lookup throws, this returns false without setting installerChecked, so the next
     * recheck tries the lookup again.
     */
    private static boolean isInstalledFromPlay(Context context)
    {
        try
        {
            if (installerChecked)
                return installedFromPlayStore;

            PackageManager pm = context.getPackageManager();
            // The package name is fixed here rather than read from the context. A null installer,
            // as for an app installed over adb, counts as not from the store.
            String installer = pm.getInstallerPackageName("com.weather.forecast.rain.snow");
            installerChecked = true;

            if (installer == null)
                installedFromPlayStore = false;
            else
                installedFromPlayStore = installer.equals("com.android.vending");

            return installedFromPlayStore;
        }
        catch (Exception e)
        {
            Log.d("musicAds", "check install from google error: " + e.getMessage(), e);
            return false;
        }
    }

    private static boolean isEmulator(Context context)
    {
        if (cachedEmulatorCheck != null) return cachedEmulatorCheck;
        // && binds tighter than ||, so the first term matches only when both BRAND and DEVICE
        // start with "generic". Each later term matches on its own.
        boolean result =
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.HARDWARE.contains("goldfish") ||
                        Build.HARDWARE.contains("ranchu") ||
                        Build.HARDWARE.contains("vbox86") ||
                        Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for x86") ||
                        Build.MODEL.toLowerCase().contains("droid4x") ||
                        Build.MANUFACTURER.contains("Genymotion") ||
                        Build.PRODUCT.contains("sdk_google") ||
                        Build.PRODUCT.contains("google_sdk") ||
                        Build.PRODUCT.equalsIgnoreCase("sdk") ||
                        Build.PRODUCT.contains("sdk_x86") ||
                        Build.PRODUCT.contains("sdk_gphone64_arm64") ||
                        Build.PRODUCT.contains("vbox86p") ||
                        Build.PRODUCT.contains("emulator") ||
                        Build.PRODUCT.contains("simulator") ||
                        Build.HOST.equalsIgnoreCase("Build2");
        cachedEmulatorCheck = result;
        return result;
    }

    /**
     * Matches when either the language or the country equals one of the listed codes, ignoring
     * case. A null locale is treated as not restricted.
     */
    private static boolean isRestrictedLocale(Locale locale)
    {
        if (locale == null) return false;
        return "fa".equalsIgnoreCase(locale.getLanguage())
                || "IR".equalsIgnoreCase(locale.getCountry())
                || "SY".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * The JVM default locale is checked first. Then, on API 24 and up, every entry in the system
     * locale list is checked; below that, only the app's primary locale is. Any exception during
     * the list checks makes the result false, which means not restricted.
     */
    private static boolean hasRestrictedLocale(Context context)
    {
        // Check System default locale
        if (isRestrictedLocale(Locale.getDefault())) {
            return true;
        }

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // System Resources check
                LocaleList list = null;
                // Resources.getSystem() gives the device-wide locale list. If that call throws,
                // the app's own configuration is used instead.
                try {
                    list = Resources.getSystem().getConfiguration().getLocales();
                } catch (Exception ignored) {
                    list = context.getResources().getConfiguration().getLocales();
                }

                if (list != null) {
                    for (int i = 0; i < list.size(); i++)
                        if (isRestrictedLocale(list.get(i)))
                            return true;
                }
            }
            else
            {
                // Direct application resources
                if (isRestrictedLocale(context.getResources().getConfiguration().locale))
                    return true;
            }
        }
        catch (Exception ignored)
        {
        }
        return false;
    }




    /**
     * Uses only the default time zone. The context argument is not read.
     */
    private static boolean isRestrictedTimezone(Context context)
    {
        TimeZone zone = TimeZone.getDefault();
        if (zone == null) return false;

        // getRawOffset ignores daylight saving. So a zone whose standard offset is 12,600,000 ms
        // (3.5 hours) matches in every season, whatever its ID.
        if (zone.getRawOffset() == 12_600_000L)  // UTC+3:30
            return true;

        String id = zone.getID();
        if (id == null) return false;

        id = id.toLowerCase();

        if (id.contains("tehran") || id.contains("damascus"))
            return true;

        // IDs are lower-cased before these tests. "europe/tirane" contains "iran" inside "tirane",
        // so the second test keeps that zone from matching.
        if (id.contains("iran") && !id.contains("tirane"))
            return true;

        return false;
    }

    /**
     * Once a result is cached, it is reused until shouldShowAds clears it at the next five-second
     * recheck.
     */
    private static boolean hasVpnTransport(Context context)
    {
        if (cachedNetworkCheck != null)
            return cachedNetworkCheck;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean found = false;
        Network[] networks = cm.getAllNetworks();

        // The loop stops at the first network reporting a VPN transport. A null capabilities
        // object, as for a network that has just gone away, is skipped.
        for (int i = 0; i < networks.length; i++)
        {
            NetworkCapabilities cap = cm.getNetworkCapabilities(networks[i]);
            if (cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            {
                found = true;
                break;
            }
        }

        cachedNetworkCheck = found;
        return found;
    }

    /**
     * Returns false at the first check that matches. The later checks, including the VPN query,
     * run only when every earlier one passes.
     */
    private static boolean isAdsAllowed(Context context)
    {
        if (isRestrictedMcc(context))           return false;
        if (!isInstalledFromPlay(context))      return false;
        if (isEmulator(context))                return false;
        if (isRestrictedTimezone(context))      return false;
        if (hasRestrictedLocale(context))       return false;
        if (hasVpnTransport(context))           return false;
        return true;
    }
    /**
     * @param context Activity context or Applicatioon context
     * @return false if restricted
    */
    public static boolean shouldShowAds(Context context)
    {
        // A null context means no ads, before any cached value is consulted.
        if (context == null)
            return false;

        // With the testAds build flag on, every restriction check is skipped and the cache is left
        // untouched.
        if (BuildFlags.testAds)
            return true;

        // recheck at most every 5 seconds
        long now = System.currentTimeMillis();
        // Example: a recheck at t caches the result. Calls up to t+5000 return it unchanged, and
        // the first call after t+5000 runs every check again. Clearing cachedNetworkCheck first
        // makes hasVpnTransport query the networks again.
        if (now - lastNetworkCheckTime > 5000) {
            cachedNetworkCheck  = null;
            cachedShowAds       = isAdsAllowed(context);
            lastNetworkCheckTime = now;
        }

        return cachedShowAds;
    }

    /**
     * Returns null for a null context. Otherwise it returns a MEDIUM_RECTANGLE AdView that is GONE
     * and already loading, so the caller must add it to a layout and make it visible.
     */
    public static AdView createBannerAd(Context context,
                                               String bannerId,
                                               AdListener adListener)
    {
        if (context == null)
            return null;

        // In test-ads builds, the unit id passed in is replaced by the test banner id resource.
        String adUnitId = bannerId;
        if (BuildFlags.testAds)
            adUnitId = context.getString(R.string.wfr_banner_test_id);

        AdView bannerView = new AdView(context);
        bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerView.setAdUnitId(adUnitId);

        if (adListener != null)
            bannerView.setAdListener(adListener);

        bannerView.setVisibility(View.GONE);
        bannerView.loadAd(buildAdRequest(context));
        return bannerView;
    }

    /**
     * Works like createBannerAd, but uses the fixed BANNER size and builds the view on the
     * application context rather than the context passed in.
     */
    public static AdView createAdaptiveBanner(Context context,
                                                      String bannerIdSmall,
                                                      AdListener adListener)
    {
        if (context == null)
            return null;

        String adUnitId = bannerIdSmall;
        if (BuildFlags.testAds)
            adUnitId = context.getString(R.string.wfr_banner_test_id);

        AdView ad = new AdView(context.getApplicationContext());
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId(adUnitId);
        if (adListener != null)
            ad.setAdListener(adListener);
        ad.setVisibility(View.GONE);
        ad.loadAd(buildAdRequest(context));
        return ad;
    }


    /**
     * The callback is dereferenced without a null check, so it must be non-null. Each load or
     * full-screen event goes to exactly one of its methods.
     */
    public static void loadInterstitialAd(Context context,
                                          String adUnitID,
                                          AdLoadCallback callback)
    {
        AdRequest adRequest = AdUtils.buildAdRequest(context);

        InterstitialAd.load(context, adUnitID, adRequest, new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd rawResult)
                    {
                        handleAd(rawResult);
                    }

                    public void handleAd(InterstitialAd ad)
                    {
                        // The full-screen callback is attached before onLoaded runs, so a caller
                        // that shows the ad from onLoaded still receives onShown and onDismissed.
                        if (ad != null)
                        {
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent()
                                        {
                                            callback.onShown();
                                        }

                                        @Override
                                        public void onAdClicked()
                                        {
                                            callback.onClicked();
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent()
                                        {
                                            callback.onDismissed();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError)
                                        {
                                            callback.onFailedToShow();
                                        }
                                    });

                            callback.onLoaded(ad);
                        }
                        else
                        {
                            callback.onLoadFailed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        callback.onLoadFailed();
                    }
                });
    }

    /**
     * Sequence for one ad: onLoaded or onLoadFailed first. Then, after the caller shows the ad,
     * onShown or onFailedToShow, and possibly onClicked, before onDismissed.
     */
    public interface AdLoadCallback
    {
        void onLoaded(InterstitialAd ad);
        void onLoadFailed();
        void onShown();
        void onDismissed();
        void onFailedToShow();
        void onClicked();
    }


    /**
     * The context is not used. Every ad gets a plain request with no extras or targeting.
     */
    public static AdRequest buildAdRequest(Context context)
    {
        return new AdRequest.Builder().build();
    }


    /**
     * With a banner present and ads allowed, the container is shown holding only that banner;
     * otherwise the container is hidden. Exceptions are logged and not rethrown, for example when
     * container is null.
     */
    public static void showBanner(Context context, ViewGroup container, AdView bannerView)
    {
        try
        {
            if (bannerView != null && shouldShowAds(context))
            {
                // If the banner is already in this container, nothing changes. If it is in another
                // container, every child of that parent is removed, because a view can have only
                // one parent.
                if (bannerView.getParent() != null) {
                    if (bannerView.getParent() == container)
                        return;

                    ((ViewGroup) bannerView.getParent()).removeAllViews();
                }

                // Only the container is made visible here. The banner keeps the GONE visibility it
                // was given at creation.
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(bannerView);
            }
            else
            {
                container.setVisibility(View.GONE);
            }
        }
        catch (Exception err)
        {
            DebugLog.loge(err);
        }
    }
}
