/*
 * Holds what the app's activities share: a static reference to the activity most recently created
 * or resumed, a resumed flag, and a finish that runs only once. Weather request results arrive
 * through onSuccess and onFailure, which do nothing here, so a subclass overrides only the ones it
 * uses. The pro screen's purchase goes through BillingClient, and the reward video is loaded on
 * demand and shown as soon as it loads.
 */
package com.weather.forecast.rain.snow.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.AdUtils;

import ads.AdConfig;
import billing.BillingClient;
import weather.data.RequestType;
import weather.data.WeatherCallback;

/**
 * The app's activities: the one in front, request callbacks that subclasses override, back routed
 * to finishOnce, and the purchase and reward-video flows of the pro screen.
 */
public class BaseActivity extends AppCompatActivity implements WeatherCallback {
    /**
     * Set in both onCreate and onResume, so it names the activity most recently created or brought
     * to the front; only that same activity clears it in onDestroy.
     */
    private static Activity currentActivity;
    protected boolean resumed = false;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getActivityContext() {
        return this;
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /** Called before setContentView: the screens draw their own toolbar, so no window title. */
    protected void requestNoTitle() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Synchronized and guarded by isFinishing, so a second call, such as a back press after a
     * result path already finished the screen, does not call finish again.
     */
    protected synchronized void finishOnce() {
        if (!isFinishing())
            finish();
    }

    @Override
    public void onBackPressed() {
        finishOnce();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while this activity is still the current one, so destroying an older
        // activity behind the front screen keeps the newer reference.
        if (currentActivity == this)
            currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraParam) {
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMessage) {
    }

    public void onEventReceived(VolleyError error) {
        DebugLog.loge(error);
    }

    public void startPurchase() {
        // The callback reports whether the purchase completed; only false shows a toast.
        BillingClient.startPurchase(this, purchased -> {
            if (!purchased)
                UtilsLib.showToast(this, getString(R.string.wfr_msg_purchase_not_completed));
        });
    }

    public void showRewardVideo() {
        if (!AdUtils.shouldShowAds(this)) {
            UtilsLib.showToast(this, getString(R.string.wfr_msg_no_video));
            return;
        }
        // The ad is fetched anew on each call; a load failure shows the same toast as when ads are
        // turned off.
        InterstitialAd.load(this, getString(R.string.wfr_reward_video_id), AdUtils.buildAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                AdConfig.rewardAd = ad;
                AdConfig.rewardAd.show(BaseActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                UtilsLib.showToast(BaseActivity.this, getString(R.string.wfr_msg_no_video));
            }
        });
    }
}
