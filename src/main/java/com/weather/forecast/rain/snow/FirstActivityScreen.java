/*
 * Runs the app's main weather screen: a pager of saved addresses, always ending with one ad entry,
 * plus a left drawer, a toolbar title and a splash that can end with an open-app interstitial.
 * Startup registers broadcast receivers, builds the views, starts ad initialization and seeds city
 * data. After the splash, the current place is found either by enqueuing LocationService or by IP
 * lookup through LocationDetector. IP results are parsed off the main thread and rebuild the
 * shared address list and pager. Results from child screens come back through onActivityResult,
 * keyed by request code. The static fields let other classes reach this activity, the drawer
 * fragment and the loaded interstitial.
 */
package com.weather.forecast.rain.snow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.activities.BaseActivity;
import com.weather.forecast.rain.snow.activities.ListLocationScreen;
import com.weather.forecast.rain.snow.custom.CustomViewPager;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.fragments.DailyWeatherFragment;
import com.weather.forecast.rain.snow.fragments.HourlyDetailFragment;
import com.weather.forecast.rain.snow.fragments.HourlyWeatherFragment;
import com.weather.forecast.rain.snow.fragments.MenuLeftFragment;
import com.weather.forecast.rain.snow.models.FamousCity;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.LocationNetwork;
import com.weather.forecast.rain.snow.radar.MapWeatherScreen;
import com.weather.forecast.rain.snow.service.LocationService;
import com.weather.forecast.rain.snow.service.LockScreen;
import com.weather.forecast.rain.snow.utils.AdConfigPrefs;
import com.weather.forecast.rain.snow.utils.AdUtils;
import com.weather.forecast.rain.snow.utils.ConsentHelper;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.PermissionUtils;
import com.weather.forecast.rain.snow.utils.PlaceUtils;
import com.weather.forecast.rain.snow.utils.RemoteConfigHelper;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.weather.indicator.CirclePageIndicator;
import com.weather.forecast.rain.snow.widgets.BackupUpdateWidgetReceiver;

import java.util.ArrayList;
import java.util.List;

import adapters.WeatherPagerAdapter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ads.AdConfig;
import callback.ClickListener;
import callback.LockStateListener;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import listeners.PageChangeListener;
import weather.data.LocationDetector;
import weather.data.RequestType;


public class FirstActivityScreen extends BaseActivity implements MenuLeftFragment.NavigationDrawerCallbacks, LockStateListener {
    /**
     * Set in onCreate after initViews and returned by getInstance, so it is null until the first
     * onCreate has run.
     */
    public static FirstActivityScreen instance;
    public static MenuLeftFragment menuFragment;
    public static InterstitialAd interstitialAd;
    /**
     * Both AsyncTask onPostExecute methods lock on this interned literal before they rewrite the
     * shared address list. Any other code that synchronizes on the same literal shares this
     * monitor.
     */
    private static String syncLock = "syncUpdateUI";
    Handler marqueeHandler;
    public HourlyDetailFragment hourlyDetailFragment;
    public DailyWeatherFragment dailyWeatherFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;
    /**
     * Static, so it outlives one activity instance within a process; when it is already true,
     * loadAdsInBackground skips MobileAds.initialize and goes straight to loading banners.
     */
    public static boolean adsInitialized = false;
    /**
     * Deferred work that the interstitial's onDismissed runs once and then clears; onLoaded stores
     * hideSplash here before it shows the ad.
     */
    public static Runnable pendingAdAction;
    /**
     * Static, so onResume schedules the backup widget alarm at most once per process, and only
     * after a widget is found placed.
     */
    private static boolean backupWidgetUpdated = false;
    private LocationIpTask locationIpTask;
    private AddressLoadTask addressLoadTask;
    private LockStateListener lockStateListener;

    private LinearLayout titleLayout;

    private LinearLayout locationLayout;

    private LinearLayout lockLayout;

    private TextView lockLabel;
    private RelativeLayout optionLayout;

    /**
     * Holds Address entries, and after ensureAdItem the ad entry is last. The field is changed in
     * place with clear and addAll rather than reassigned, and setupPager passes this same object
     * to the pager adapter and the page listener.
     */
    private ArrayList addresses = new ArrayList();
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private ImageView homeIcon;
    private CustomViewPager viewPager;
    private View splashView;
    /**
     * Bound by ButterKnife.bind in onCreate; onBack ignores the back key while this loader is
     * visible.
     */
    @BindView(R.id.wfr_progress_loading)
    FrameLayout mProgressLoading;

    private PageChangeListener pageChangeListener;
    private WeatherPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;

    /**
     * Set to true by hideSplash, or just before the interstitial is shown; onSplashTimeout and the
     * ad failure callback read it so the splash is not ended twice.
     */
    private boolean splashDone;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;

    private TextView titleView;
    /**
     * firstSettings comes from KEY_FIRT_SETTINGS and is cleared once the GPS dialog has been
     * offered. locationRequested is set by the location button, and the address tasks read it to
     * jump to page 1 after a reload.
     */
    private boolean currentLocationEnabled, lockScreenOn = false, firstSettings = false, locationRequested = false;
    private boolean hasWidget = false;
    private int tempCounter = 0;
    private String widgetLocation;
    private int homeBackgroundRes;
    private String currentTitle;
    private ConnectivityManager connectivityManager;
    private AlertDialog alertDialog;
    public boolean openSettingsRequested = false;
    public volatile boolean stopped = false;
    private volatile boolean paused = false;
    /**
     * Set by localeReceiver and read in onRestoreInstanceState, which restarts the activity when
     * it is true.
     */
    private volatile boolean localeChanged = false;
    /**
     * Cleared first in onDestroy; onSuccess and onFailure drop IP location results once it is
     * false.
     */
    private volatile boolean alive = true;
    /**
     * Used by scheduleExit and waitForAdsRunnable to poll the exit dialog's state.
     */
    private Handler handler = new Handler();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Created in onCreate before the receivers are registered, because requestLocationByIp calls
     * isLocating on it without a null check.
     */
    private LocationDetector ipLocator;
    private ConsentHelper startupHelper;
    private boolean adsAllowed = false;
    /**
     * Set when connectivity changes while the app is in the background; onResume then calls
     * refreshOnResume to catch up.
     */
    boolean networkLost = false;
    /**
     * Zero until the first onResume; after that it is the time of the last page reload, used for
     * the 60-second check.
     */
    private long lastResumeTime = 0;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registration delivers the current
            // state at once; skipping that first delivery keeps registration from starting a
            // reload.
            if (isInitialStickyBroadcast())
                return;
            boolean hasNetwork = false;
            try {
                hasNetwork = Utils.isNetworkAvailable(FirstActivityScreen.this);
            } catch (Exception e) {
                hasNetwork = false;
            }

            try {
                // In the background nothing is reloaded; only networkLost is set, and onResume
                // handles it later.
                if (!BaseApplication.isForeground()) {
                    networkLost = true;
                    return;
                }
                if (hasNetwork) {
                    networkLost = false;
                    if (alertDialog != null) {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    }
                    // If there is no current address yet and current-location mode is on, an IP
                    // lookup is started. Otherwise the saved list is reapplied and the pager is
                    // rebuilt.
                    boolean currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", FirstActivityScreen.this);
                    if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocationEnabled) {
                        requestLocationByIp(true);
                    } else {
                        // A copy is passed because setAddresses runs ensureAdItem, which appends
                        // to or reorders the list it receives; the list returned by
                        // ApplicationModules is left unchanged.
                        List<Address> addresses = new ArrayList<Address>(ApplicationModules.getAddressList(FirstActivityScreen.this.getActivityContext()));
                        FirstActivityScreen.this.setAddresses((ArrayList) addresses);
                    }
                } else {
                    // Any exception in this block is swallowed, so a failed reload leaves the
                    // current pages as they were.
                    dismissProgress();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.wfr_network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }

    };
    private int bannerRetryCount = 0;
    private int pageBannerRetryCount = 0;
    private int spareCounter = 0;
    private int spareFlag = 0;

    private int spareIndex = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Scheduled by startTitleMarquee 3000 ms after a title change; a repeat limit of -1 scrolls
     * the title without end. Before it runs, the title shows with an end ellipsis.
     */
    Runnable marqueeRunnable = new Runnable() {
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Polls every 100 ms until RateDialog reports it has stopped, then resets that flag and
     * finishes the activity. scheduleExit starts it after the exit dialog has been shown.
     */
    private Runnable waitForAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.selrivo.lib.RateDialog.isStopped()) {
                com.selrivo.lib.RateDialog.setStopped(false);
                handler.removeCallbacks(waitForAdsRunnable);
                waitForAdsRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };


    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a DETECT_LOCATION extra starts an IP lookup; any other intent reloads
            // the saved address list on a background thread.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION"))
                requestLocationByIp(true);
            else {
                // cancel(true) on the older task stops its onPostExecute from running, so only the
                // newest load rewrites the list.
                if (addressLoadTask != null) {
                    addressLoadTask.cancel(true);
                    addressLoadTask = null;
                }
                addressLoadTask = new AddressLoadTask();
                addressLoadTask.execute("");

            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the lock setting from preferences instead of the intent, so the icon and the
            // drawer reflect the stored state whoever sent the broadcast.
            boolean lockScreenOn = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            Log.d("FirstActivityScreen", "FirstActivityScreen.onReceive.KEY_LOCK_SCREEN: = " + lockScreenOn);
            if (lockScreenOn)
                lockIcon.setImageResource(R.drawable.wfr_ic_lock_black_24dp);
            else lockIcon.setImageResource(R.drawable.wfr_ic_lock_open_black_24dp);
            if (menuFragment != null)
                menuFragment.updateLockState();
        }
    };


    /**
     * Nulls the field so showDetecting always builds a fresh dialog. The catch covers dismissing a
     * dialog whose window is already gone.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from Preference rather than ApplicationModules. If that returns null the old entries
     * stay, but the ad entry is still checked and the pager is rebuilt; onFailure calls this.
     */
    private void reloadAddresses() {
        try {
            dismissProgress();

            ArrayList<Address> addresses = Preference.getAddressList(this);
            if (addresses != null) {
                this.addresses.clear();
                this.addresses.addAll(addresses);
            }
            ensureAdItem(this.addresses);
            setupPager();

        } catch (Exception e) {
        }
    }

    private void scheduleClearOldData() {
        // A zero delay still defers the cleanup to a later main-thread message, after onCreate has
        // returned.
        new Handler().postDelayed(() -> this.clearOldHourlyWeather(), 0);
    }

    /**
     * Shows the splash and the loader and schedules onSplashTimeout after the remote-config wait.
     * Whichever comes first, the timeout or an ad outcome in loadInterstitialAd, calls hideSplash.
     */
    private void startSplashCounter() {
        mProgressLoading.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
        splashDone = false;
        new Handler().postDelayed(() -> this.onSplashTimeout(), RemoteConfigHelper.getOpenAdsWaitMillis(this));
        Log.d("FirstActivityScreen", "startAdOPALoadingCounter: - Thoi gian dong splash =  " + RemoteConfigHelper.getOpenAdsWaitMillis(this));
    }

    public static FirstActivityScreen getInstance() {
        return instance;
    }

    /**
     * Starts the LockScreen service, then asks for the phone-state permission on a later
     * main-thread message.
     */
    private void startLockService() {
        Intent serviceIntent = new Intent(this, LockScreen.class);
        startService(serviceIntent);
        new Handler().postDelayed(() -> this.requestPhoneStatePermission(), 0);
    }

    /**
     * Stores the preference in the lockScreenOn field as well as choosing the locked or open icon.
     */
    private void updateLockIcon() {
        lockScreenOn = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        Log.d("FirstActivityScreen", "FirstActivityScreen.stateIconLockHome.get.KEY_LOCK_SCREEN: = " + lockScreenOn);
        if (lockScreenOn)
            lockIcon.setImageResource(R.drawable.wfr_ic_lock_black_24dp);
        else lockIcon.setImageResource(R.drawable.wfr_ic_lock_open_black_24dp);
    }

    /**
     * Banner loading: on the first run in a process it initializes MobileAds and loads banners
     * from the completion callback. Later it posts the banner load straight to the main thread.
     * Both paths stop if the activity is finishing.
     */
    private void loadAdsInBackground() {
        if (isFinishingOrDestroyed())
            return;
        if (!AdUtils.shouldShowAds(this))
            return;

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> initAdsTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (!adsInitialized) {
                        // The completion callback is posted to the main looper because
                        // adsInitialized and the banner views are touched there.
                        MobileAds.initialize(FirstActivityScreen.this, status -> {
                            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                                adsInitialized = true;
                                if (!isFinishingOrDestroyed()) {
                                    loadBannerAdsIfAllowed();
                                }
                            });


                        });
                        // Khoi tao app - lan dau
                    } else {
                        new android.os.Handler(Looper.getMainLooper()).post(() -> {
                            // lan thu 2 tro di
                            if (!isFinishingOrDestroyed()) {
                                loadBannerAdsIfAllowed();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("FirstActivityScreen", "FirstActivityScreen.doInBackground: ", e);
                }
                return null;
            }
        };
        initAdsTask.execute();

    }

    /**
     * Initializes MobileAds for the open-app interstitial whatever adsInitialized holds, then
     * loads the first interstitial id. If initialization throws, the splash is hidden at once
     * rather than waiting for the timeout.
     */
    private void initAdsSdk() {
        if (isFinishingOrDestroyed())
            return;
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> initAdsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    MobileAds.initialize(FirstActivityScreen.this, status -> {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            adsInitialized = true;
                            if (isFinishingOrDestroyed())
                                return;

                            // interstitial OPA
                            loadInterstitialAd(getString(R.string.wfr_interstitial_open_app_retry_0));
                        });
                    });
                } catch (Exception e) {
                    Log.d("FirstActivityScreen", "init admob sdk fail: " + e.getMessage(), e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    new Handler(Looper.getMainLooper()).post(() -> hideSplash());
                }
                return null;
            }
        };

        initAdsTask.execute();
    }

    /**
     * Loads banners only when ads are allowed, a network is connected and PreferenceHelper permits
     * loading after the last click time that saveTimeAdsClicked recorded.
     */
    private void loadBannerAdsIfAllowed() {
        if (AdUtils.shouldShowAds(this)) {
            if (UtilsLib.isNetworkConnect(getActivityContext()) && PreferenceHelper.canLoadAdsAfterClick(this)) {
                // run() executes on the calling thread
                new Thread(() -> {
                    loadAds();
                }).run();
            }
        }
    }

    /**
     * Stores the adaptive banner in the static AdConfig.bannerAdView, where pages and fragments
     * read it. A click or open hides and drops the view and records the click time that
     * loadBannerAdsIfAllowed checks later.
     */
    private void loadBannerAd(String adsId) {
        if (!AdUtils.shouldShowAds(this))
            return;
        AdConfig.bannerAdView = AdUtils.createAdaptiveBanner(getActivityContext(), adsId, new AdListener() {
            @Override
            public void onAdClicked() {
                if (AdConfig.bannerAdView != null) {
                    AdConfig.bannerAdView.setVisibility(View.GONE);
                    AdConfig.bannerAdView = null;
                    PreferenceHelper.saveTimeAdsClicked(FirstActivityScreen.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load hides the view and logs the ad id with the current retry count.
                super.onAdFailedToLoad(loadAdError);
                if (AdConfig.bannerAdView != null) {
                    AdConfig.bannerAdView.setVisibility(View.GONE);
                }
                com.utility.DebugLog.loge("\n---\nadsId: " + adsId +
                        "\ntryToReloadBannerAds: " + bannerRetryCount +
                        "\n---");
                if (bannerRetryCount < 0) {
                    if (AdConfig.bannerAdView != null && AdConfig.bannerAdView.getParent() != null)
                        ((ViewGroup) AdConfig.bannerAdView.getParent()).removeView(AdConfig.bannerAdView);
                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {
                        loadBannerAd(getString(R.string.wfr_banner_id_main_retry_1));
                    } else if (bannerRetryCount == 2) {
                        loadBannerAd(getString(R.string.wfr_banner_id_main_retry_2));
                    }
                } else
                    bannerRetryCount = 0;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // After a load the counter is reset and refreshChildFragments lets the visible
                // page and detail fragments place the banner.
                bannerRetryCount = 0;
                if (AdConfig.bannerAdView != null)
                    AdConfig.bannerAdView.setVisibility(View.VISIBLE);
                refreshChildFragments();
            }

            @Override
            public void onAdOpened() {
                onAdClicked();
            }
        });
    }

    /**
     * Creates the medium banner for pages in the static AdConfig.mediumAdView, but only with a
     * network; with no network nothing is created and the field keeps its value. A click hides and
     * drops it as the main banner does.
     */
    private void loadMediumAdPage(String adsId) {
        if (!AdUtils.shouldShowAds(this))
            return;
        boolean networkConnect = UtilsLib.isNetworkConnect(getActivityContext());
        if (networkConnect) {
            AdConfig.mediumAdView = AdUtils.createBannerAd(getActivityContext(), adsId, new AdListener() {

                @Override
                public void onAdClicked() {
                    if (AdConfig.mediumAdView != null) {
                        AdConfig.mediumAdView.setVisibility(View.GONE);
                        AdConfig.mediumAdView = null;
                        PreferenceHelper.saveTimeAdsClicked(FirstActivityScreen.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (AdConfig.mediumAdView != null) {
                        AdConfig.mediumAdView.setVisibility(View.GONE);
                    }

                    com.utility.DebugLog.loge("\n---\nadsId: " + adsId +
                            "\ntryToReloadBannerAdsPage: " + pageBannerRetryCount +
                            "\n---");
                    if (pageBannerRetryCount < 0) {
                        if (AdConfig.mediumAdView != null && AdConfig.mediumAdView.getParent() != null)
                            ((ViewGroup) AdConfig.mediumAdView.getParent()).removeView(AdConfig.mediumAdView);
                        pageBannerRetryCount++;
                        if (pageBannerRetryCount == 1) {
                            loadMediumAdPage(getString(R.string.wfr_banner_medium_ad_page_retry_1));
                        } else if (pageBannerRetryCount == 2) {
                            loadMediumAdPage(getString(R.string.wfr_banner_medium_ad_page_retry_2));
                        }
                    } else
                        pageBannerRetryCount = 0;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    pageBannerRetryCount = 0;
                    if (AdConfig.mediumAdView != null)
                        AdConfig.mediumAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    onAdClicked();
                }
            });
            // Blocking descendant focus keeps the ad's child views from taking focus inside the
            // page that hosts it.
            AdConfig.mediumAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

    }


    /**
     * Builds a new adapter over the shared list on every call. With two or more entries it opens
     * position 1, since selectAddress maps list index i to position i+1. The title comes from
     * entry 0. Exceptions are swallowed, leaving the old pager in place.
     */
    private void setupPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // 5 dp in pixels, for example 10 px on a screen with density 2.0.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
                // The pages are created at the pager's next layout; the opening page loads once it exists.
                viewPager.post(() -> pagerAdapter.refreshPage(viewPager.getCurrentItem()));
            }
            setTitleText(((Address) addresses.get(0)).getFormatted_address());

            // One entry means only the ad entry that ensureAdItem added, so page 0 is refreshed
            // directly.
            if (addresses.size() == 1) {
                pagerAdapter.refreshPage(0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs on an io thread through initFamousCities. When the database has no famous cities it
     * inserts them from the bundled Famous_Cities data, then emits true. The onComplete after
     * onError is dropped, because an Observable.create emitter is disposed once onError is called.
     */
    private void loadFamousCities(ObservableEmitter<Boolean> subscriber) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);

            if (cities == null || cities.isEmpty()) {
                PlaceUtils.insertFamousCitiesAsync(this, Utils.getCitiesData(this, "Famous_Cities"));
            }

            subscriber.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
        subscriber.onComplete();
    }

    private static void onCitiesLoaded(Boolean result) {
    }

    /**
     * Passing an error consumer to subscribe keeps RxJava from sending the failure to its default
     * handler, which would raise OnErrorNotImplementedException.
     */
    private static void logError(Throwable throwable) {
        com.utility.DebugLog.loge(throwable.getMessage());
    }

    /**
     * Runs 200 ms after scheduleSettingsCheck. With an empty back stack, navigateBack opens the
     * drawer if it is closed, so an OPEN_APP_SETTINGS launch ends with the drawer open.
     */
    private void handleOpenSettings() {
        if (openSettingsRequested)
            navigateBack();
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext());
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }

    /**
     * Clearing hasWidget stops later reloads from jumping to the widget's place, and
     * locationRequested makes the next address reload move to page 1. The checks run in order:
     * network, then location permission, then GPS; a failure at any step shows its own dialog or
     * permission request.
     */
    private void onLocationButtonClick(View view) {
        hasWidget = false;
        locationRequested = true;
        if (Utils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (isGpsEnabled()) {
                    showDetecting(getString(R.string.wfr_alert_detecting_data));
                    startLocating();
                } else {
                    if (!isFinishingOrDestroyed()) {
                        showGpsSettingsDialog();
                    }
                }
            } else RuntimePermissions.requestLocationPermission(getActivityContext());
        } else {
            if (!isFinishingOrDestroyed()) {
                showNetworkDialog();
            }
        }
    }


    /**
     * With a network it shows a loaded reward ad if one exists; otherwise it sends the user to
     * Wi-Fi settings with request code 115.
     */
    private void onGiftClick(View view) {
        boolean networkAvailable = Utils.isNetworkAvailable(this.getActivityContext());
        if (networkAvailable) {

            showRewardAd();
        } else {
            ensureNetworkConnected();
        }
    }

    private void loadAds() {
        loadBannerAd(getString(R.string.wfr_banner_id_main));
        // mo app mediumAds
        loadMediumAdPage(getString(R.string.wfr_banner_medium_ad_page_retry_0));

    }

    private void loadAdsSdk() {
        initAdsSdk();
    }


    /**
     * Schedules the ongoing-notification alarm only when KEY_NOTIFICATION_ONGOING is on;
     * refreshOngoingNotification starts the service directly under the same check.
     */
    private void startOngoingNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this))
            NotificationScheduler.scheduleNotificationAlarm(FirstActivityScreen.this);
    }

    /**
     * Keeps the backup widget alarm in step with whether a widget is placed, scheduling or
     * cancelling it. onCreate runs it 1000 ms after startup.
     */
    private void updateWidgetState() {

        if (!isFinishingOrDestroyed()) {
            boolean widgetPlaced = Utils.isWidgetPlaced(FirstActivityScreen.this);
            if (widgetPlaced) {
                BackupUpdateWidgetReceiver.scheduleAlarm(FirstActivityScreen.this);
            } else {

                BackupUpdateWidgetReceiver.cancelAlarm(FirstActivityScreen.this);
            }
        }
    }

    private void scheduleNotificationRefresh() {
        refreshOngoingNotification();
    }


    /**
     * Dismissing the low-accuracy dialog also clears locationRequested, so no later reload jumps
     * to page 1 for this attempt.
     */
    private void onLowAccuracyCancel(MaterialDialog dialog, DialogAction which) {
        locationRequested = false;
        dismissProgress();
    }

    private void openLocationSettings(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 116 comes back to onActivityResult, which starts detection if GPS is on or
        // falls back to an IP lookup.
        startActivityForResult(intent, 116);
    }


    /**
     * This runs after RemoteConfigHelper.getOpenAdsWaitMillis. It does nothing if an ad load, ad failure or
     * error already ended the splash.
     */
    private void onSplashTimeout() {
        if (!splashDone) {
            hideSplash();
        }
    }

    private void requestPhoneStatePermission() {
        // Asks only when the permission is missing; the answer is handled under request code 1010
        // in onRequestPermissionsResult.
        if (!PermissionUtils.getInstance().hasPhoneStatePermission(getActivityContext())) {
            PermissionUtils.getInstance().requestPhoneStatePermission(getActivityContext());
            Log.d("FirstActivityScreen", "FirstActivityScreen.startLockScreenOn.requestPhoneStatePermission:");
        }
    }


    /**
     * Called only from the splash paths in this class, and it is the only caller of
     * checkLocationAndLoad, so the permission and GPS check begins once the splash ends.
     */
    private void hideSplash() {
        splashDone = true;
        mProgressLoading.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
        checkLocationAndLoad();
    }


    /**
     * Parses into a JsonObject first and then maps it to LocationNetwork. Malformed JSON is
     * printed and null is returned, which LocationIpTask must handle.
     */
    private LocationNetwork parseLocationNetwork(String jsonResponse) {
        try {
            Gson gson = new Gson();
            JsonObject jsonElement = gson.fromJson(jsonResponse, JsonObject.class);
            LocationNetwork locationNetwork = gson.fromJson(jsonElement, new TypeToken<LocationNetwork>() {
            }.getType());
            return locationNetwork;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the widget extras and binds the toolbar, drawer and buttons. The address load and the
     * first pager setup are posted, so they run after onCreate has returned and set
     * connectivityManager and instance.
     */
    private void initViews() {
        boolean currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.wfr_pager);
        pageIndicator = findViewById(R.id.wfr_indicatorHome);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadAddressesOnCreate();
                setupPager();
                if (hasWidget)
                    selectAddress(widgetLocation);
            }
        }, 0);
        splashView = findViewById(R.id.wfr_rl_splash);
        locationLayout = findViewById(R.id.wfr_llLocation);
        DrawerLayout drawer = findViewById(R.id.wfr_drawer_layout);
        View menu = findViewById(R.id.wfr_navigation_drawer);
        optionLayout = findViewById(R.id.wfr_rl_option_home);
        titleLayout = findViewById(R.id.wfr_llTitleToolbar);
        homeIcon = findViewById(R.id.wfr_ivHome);
        locationIcon = findViewById(R.id.wfr_ivLocation);
        giftIcon = findViewById(R.id.wfr_iv_gift_home);
        lockIcon = findViewById(R.id.wfr_iv_lock_home);
        lockLayout = findViewById(R.id.wfr_ll_lock_home);
        lockLabel = findViewById(R.id.wfr_tv_lock_home);
        toolbar = findViewById(R.id.wfr_toolbar);
        toolbar.setNavigationIcon(R.drawable.menu_arrow_around_scaled);
        titleView = toolbar.findViewById(R.id.wfr_tvTitle);
        // The title shows the advertisement text until setupPager puts in the first address.
        titleView.setText(getString(R.string.wfr_txt_advertisement));
        titleView.setSelected(true);
        giftIcon.setVisibility(View.GONE);
        menuFragment =
                (MenuLeftFragment) getSupportFragmentManager().findFragmentById(R.id.wfr_navigation_drawer);
        menuFragment.setListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The drawer takes 80% of the screen width, for example 864 px on a 1080 px wide display.
        menu.getLayoutParams().width = width * 8 / 10;
        if (currentLocationEnabled)
            locationIcon.setVisibility(View.VISIBLE);
        else locationIcon.setVisibility(View.GONE);
        menuFragment.setupDrawer(R.id.wfr_navigation_drawer, drawer, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // The pager is made unclickable while the drawer is open and clickable again once it
            // closes.
            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }


            @Override
            public void onDrawerStateChanged(int newState) {

            }


        });
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        titleLayout.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // Taps are ignored while the drawer is open. Opening the list screen locks the
                // drawer closed; navigateBack and onBack unlock it again.
                if (MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (Utils.isNetworkAvailable(FirstActivityScreen.this)) {
                    Intent intent = new Intent(FirstActivityScreen.this, ListLocationScreen.class);
                    startActivityForResult(intent, 110);
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    if (!isFinishingOrDestroyed()) {
                        showNetworkDialog();
                    }
                }

            }
        });
        locationIcon.setOnClickListener(view -> onLocationButtonClick(view));
        giftIcon.setOnClickListener(view1 -> onGiftClick(view1));
        // The lock controls stay hidden here; the lock icon is still updated by the receiver and
        // by onActivityResult.
        lockLayout.setVisibility(View.GONE);
    }

    /**
     * Called after a banner loads; each detail fragment is null unless it is open, since onBack
     * clears them.
     */
    private void refreshChildFragments() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.updateAdsLayout(viewPager.getCurrentItem());
        }
        if (dailyWeatherFragment != null)
            dailyWeatherFragment.showBanner();
        if (hourlyDetailFragment != null)
            hourlyDetailFragment.showBanner();
        if (hourlyWeatherFragment != null)
            hourlyWeatherFragment.showBanner();

    }

    /**
     * Mirrors the connectivity receiver for a return to the foreground. networkLost is cleared
     * only when a network is present, so an offline resume tries again on the next resume.
     */
    private void refreshOnResume() {
        boolean hasNetwork = false;
        try {
            hasNetwork = Utils.isNetworkAvailable(this);
        } catch (Exception e) {
            hasNetwork = false;
        }

        if (hasNetwork) {
            if (alertDialog != null) {
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
            }
            boolean currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocationEnabled) {
                requestLocationByIp(true);
            } else {
                List<Address> addresses = new ArrayList<Address>(ApplicationModules.getAddressList(FirstActivityScreen.this.getActivityContext()));
                FirstActivityScreen.this.setAddresses((ArrayList) addresses);
            }
            networkLost = false;
        } else {
            dismissProgress();
        }
    }

    /**
     * Does nothing while a lookup is already running, so the receiver, resume and dialogs can all
     * call it without starting a second one. It also needs a network and the current-location
     * setting. Results reach onSuccess and onFailure as CURRENT_LOCATION_IP.
     */
    private void requestLocationByIp(boolean shouldShowDialog) {
        if (ipLocator.isLocating())
            return;
        if (Utils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            com.utility.DebugLog.loge("requestLocationIP");
            if (shouldShowDialog)
                showDetecting(getString(R.string.wfr_alert_detecting_data));
            ipLocator.detectLocation(getActivityContext()); //send request location ip;
        }
    }

    /**
     * Keeps exactly one ad entry at the end: [ad, A, B] becomes [A, B, ad], and [A, B] becomes [A,
     * B, new ad]. Only the first ad entry found is moved. A null argument is replaced by a local
     * list, so the caller's null is left as it was.
     */
    private void ensureAdItem(ArrayList tempList) {
        try {
            if (tempList == null)
                tempList = new ArrayList();
            int index = -1;
            Address address = null;
            for (int i = 0; i < tempList.size(); i++) {
                Address addressTemp = (Address) tempList.get(i);
                if (addressTemp.isAdView()) {
                    index = i;
                    address = addressTemp;
                    break;
                }
            }

            if (index != -1)
                tempList.remove(index);
            if (address != null)
                tempList.add(address);
            else tempList.add(new Address(FirstActivityScreen.this.getString(R.string.wfr_txt_advertisement), true));
        } catch (Exception e) {
            com.utility.DebugLog.loge(e);
        }
    }

    /**
     * Picks the first entry whose formatted address matches case-insensitively and moves to
     * position i+1; a null name matches nothing. Exceptions, such as an entry with no formatted
     * address, are printed and no page changes.
     */
    private void selectAddress(String name) {
        try {
            if (viewPager == null)
                return;
            for (int i = 0; i < addresses.size(); i++)
                if (((Address) addresses.get(i)).getFormatted_address().equalsIgnoreCase(name)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared list from ApplicationModules with the ad entry last. When current-location
     * mode is on, it starts an IP lookup if the current address has no geometry, or shows the
     * network dialog when offline.
     */
    private void loadAddressesOnCreate() {
        try {
            if (addresses == null)
                addresses = new ArrayList();
            addresses.clear();
            addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
            ensureAdItem(addresses);
            currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (Utils.isNetworkAvailable(this) && currentLocationEnabled) {
                Address address = ApplicationModules.getCurrentAddress(getActivityContext());
                if (address == null || address.getGeometry() == null)
                {
                    requestLocationByIp(true);
                }
            } else {
                if (currentLocationEnabled) {
                    if (!isFinishingOrDestroyed()) {
                        showNetworkDialog();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reloads the list after the list screen changed it and starts an IP lookup if the first entry
     * is the current place without a location. It does not rebuild the pager; both callers call
     * setupPager right after.
     */
    private void reloadAddressesAfterChange() {
        try {
            addresses.clear();
            addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
            ensureAdItem(addresses);
            if (addresses != null && !addresses.isEmpty() && ((Address) addresses.get(0)).isCurrentAddress && ((Address) addresses.get(0)).getGeometry() == null)
                requestLocationByIp(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Not cancelable, so one of the buttons must be chosen. Settings returns under request 116.
     * Cancel falls back to an IP lookup when the user pressed the location button; otherwise it
     * still enqueues LocationService.
     */
    private void showGpsSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wfr_title_gps_settings);

        builder.setMessage(R.string.wfr_msg_gps_settings).setPositiveButton(R.string.wfr_button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //on Yes
                dialogInterface.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.wfr_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (locationRequested) {
                    requestLocationByIp(true);
                } else {
                    Intent intent = new Intent(FirstActivityScreen.this, LocationService.class);
                    LocationService.enqueueWork(FirstActivityScreen.this, intent);
                }
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The location button is enabled and shown only when current-location mode is on; the title
     * bar is always re-enabled.
     */
    private void updateLocationButtons() {
        titleLayout.setEnabled(true);
        if (preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else locationIcon.setVisibility(View.GONE);
    }

    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getActivityContext())
                .content(R.string.wfr_lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.wfr_button_cancel)
                .onNegative((dialog, which) -> onLowAccuracyCancel(dialog, which))
                .positiveText(R.string.wfr_settings)
                .onPositive((dialog, whichButton) -> openLocationSettings(dialog, whichButton))
                .build()
                .show();
    }


    /**
     * Offers the GPS settings dialog only on the first launch with GPS off, and stores false for
     * KEY_FIRT_SETTINGS so it is not offered again. In every other case with permission it starts
     * locating. The settings check is scheduled even when offline.
     */
    private void checkLocationAndLoad() {
        if (Utils.isNetworkAvailable(this)) {

            if (PermissionUtils.hasLocationPermission(getActivityContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS",
                            false, getActivityContext());
                    if (!isFinishingOrDestroyed()) {
                        showGpsSettingsDialog();
                    }
                } else
                    startLocating();
            } else RuntimePermissions.requestLocationPermission(getActivityContext());
        }
        scheduleSettingsCheck();
    }

    private void showDetecting(String msg) {
        try {
            // Closing the old dialog first keeps a single progress dialog; the user may cancel it
            // by tapping outside.
            dismissProgress(); // Ẩn doalog cũ nếu đang có
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(true); // Cho phép hủy dialog khi nhấn ngoài
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the 100 ms polling in waitForAdsRunnable after RateDialog.show returned true in
     * onBack.
     */
    private void scheduleExit() {
        handler.postDelayed(waitForAdsRunnable, 100);

    }

    @Override
    public void onEventReceived(VolleyError event) {
        super.onEventReceived(event);
        dismissProgress();

    }

    /**
     * true makes the location bar and the title unclickable, and false makes them clickable again;
     * navigateBack and onBack pass false.
     */
    public void setLocationBarClickable(boolean flag) {
        if (flag) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }


    /**
     * The low-accuracy dialog only advises: LocationService is enqueued whether or not it shows,
     * and true is always returned.
     */
    public boolean startLocating() {
        if (!isHighAccuracyMode() && isGpsEnabled()) {
            if (!isFinishingOrDestroyed()) {
                showLowAccuracyDialog();
            }
        }
        Intent intent = new Intent(FirstActivityScreen.this, LocationService.class);
        LocationService.enqueueWork(FirstActivityScreen.this, intent);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back from the toolbar's up arrow goes through the same onBack logic as the back key.
        finishOnce();
        return super.onSupportNavigateUp();
    }

    public TextView getLockLabel() {
        return lockLabel;
    }

    /**
     * Request 110 returns to onActivityResult; the drawer stays locked closed until onBack or
     * navigateBack unlocks it.
     */
    public void openListLocation() {
        Intent intent = new Intent(this, ListLocationScreen.class);
        startActivityForResult(intent, 110);
        MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Returns true when there is no connected network and Wi-Fi settings were opened under request
     * 115; false means a network is already connected.
     */
    public boolean ensureNetworkConnected() {
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 115);
            return true;
        }
        return false;
    }


    /**
     * ensureAdItem changes the list passed in before it is copied into the field. A null argument
     * is skipped without touching the pager.
     */
    public void setAddresses(ArrayList addresses) {
        ensureAdItem(addresses);
        if (addresses != null) {
            this.addresses.clear();
            this.addresses.addAll(addresses);
            setupPager();
            if (hasWidget)
                selectAddress(widgetLocation);
        }
    }


    @Override
    public void onLockStateChanged(boolean locked, String source) {
        if (locked)
            lockIcon.setImageResource(R.drawable.wfr_ic_lock_black_24dp);
        else lockIcon.setImageResource(R.drawable.wfr_ic_lock_open_black_24dp);
    }

    /**
     * Ends the splash at once when ads are off, when the full-screen interval is not allowed, or
     * on an exception. Otherwise the splash ends on load failure, after the shown ad is dismissed,
     * or when the ad loads while the activity is not resumed.
     */
    public void loadInterstitialAd(String adsId) {
        if (isFinishingOrDestroyed())
            return;

        if (!AdUtils.shouldShowAds(this)) {
            hideSplash();
            return;
        }
        try {
            if (!PreferenceHelper.canShowAdsFullScreen(getActivityContext())) {
                hideSplash();
                return;
            }

            AdUtils.loadInterstitialAd(
                    FirstActivityScreen.this,
                    adsId,
                    new AdUtils.AdLoadCallback() {
                        @Override
                        public void onShown() {
                            // The show time is saved so that canShowAdsFullScreen can enforce its
                            // interval on later starts.
                            PreferenceHelper.saveTimeShowAdsFullScreen(FirstActivityScreen.this.getActivityContext(), System.currentTimeMillis());
                        }

                        @Override
                        public void onLoadFailed() {
                            if (isFinishingOrDestroyed())
                                return;
                            interstitialAd = null;
                            if (!splashDone) {
                                hideSplash();
                            }
                        }


                        @Override
                        public void onDismissed() {
                            // The static reference is cleared before the finishing check, so a
                            // closed ad is never reused.
                            interstitialAd = null;
                            if (isFinishingOrDestroyed())
                                return;

                            if (pendingAdAction != null) {
                                pendingAdAction.run();
                                pendingAdAction = null;
                            }

                        }

                        @Override
                        public void onClicked() {
                        }

                        @Override
                        public void onLoaded(InterstitialAd ad) {
                            if (isFinishingOrDestroyed())
                                return;
                            interstitialAd = ad;
                            if (!splashDone) {
                                // The splash flag is set before the ad is shown, so
                                // onSplashTimeout cannot hide the splash under the ad. Hiding is
                                // deferred to pendingAdAction, which onDismissed runs once the user
                                // dismisses the interstitial.
                                if (resumed) {
                                    splashDone = true;
                                    pendingAdAction = () -> {
                                        hideSplash();
                                    };
                                    interstitialAd.show(FirstActivityScreen.this);
                                } else {
                                    hideSplash();
                                }
                            }

                        }

                        @Override
                        public void onFailedToShow() {
                            // An ad that cannot show ends like a closed one, so the splash hides.
                            onDismissed();
                        }
                    }
            );

        } catch (Exception e) {
            Log.d("FirstActivityScreen", "init ads fail: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            hideSplash();
        }
    }


    /**
     * If the setting is missing, locationMode stays LOCATION_MODE_OFF and the result is false;
     * only LOCATION_MODE_HIGH_ACCURACY returns true.
     */
    public boolean isHighAccuracyMode() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (final Settings.SettingNotFoundException exception) {
            exception.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }


    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public synchronized void finishOnce() {
        // Synchronized so that two callers on different threads cannot run onBack at the same
        // time.
        onBack();
    }

    @Override
    public void onSuccess(RequestType type, String response, String latLng) {
        super.onSuccess(type, response, latLng);
        try {
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
                // A response without a country_code field is ignored: no task starts and the
                // progress dialog stays until it is dismissed.
                if (response.contains("country_code")) {
                    {
                        locationIcon.setVisibility(View.VISIBLE);
                        // A newer response cancels any running parse, so only the latest one
                        // updates the list.
                        if (locationIpTask != null) {
                            locationIpTask.cancel(true);
                            locationIpTask = null;
                        }
                        locationIpTask = new LocationIpTask(response);
                        locationIpTask.execute("");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each title change shows an end ellipsis first. Removing the pending runnable restarts the
     * 3000 ms wait, so quick changes switch to a marquee only after the last one.
     */
    public void startTitleMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (marqueeHandler == null)
            marqueeHandler = new Handler();
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }


    public void navigateBack() {
        try {
            // popBackStack is asynchronous, so the count read just after it still includes the
            // entry being popped. With 2 entries the back arrow stays; with 1 the menu icon,
            // title, location buttons and drawer unlock come back.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeIcon.setBackgroundResource(homeBackgroundRes);
                Utils.hideLoading();
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.back));
                else {
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeBackground(false);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.menu_arrow_around_scaled));
                    updateLocationButtons();
                    setTitleText(currentTitle);
                    setLocationBarClickable(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no fragments stacked, the navigation button toggles the drawer.
                if (MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    MenuLeftFragment.drawerLayout.closeDrawer(MenuLeftFragment.drawerView);
                } else
                    MenuLeftFragment.drawerLayout.openDrawer(MenuLeftFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the fragment container; exceptions are swallowed, including a commit
     * after the state has been saved, so the fragment may simply not appear.
     */
    public void showFragment(Fragment fragment, boolean addToBackstack) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.wfr_fragment_container, fragment);
            if (addToBackstack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Records the resource in homeBackgroundRes, which navigateBack and setHomeBackground apply
     * later as a background.
     */
    public void setHomeIcon(int resId, boolean reset) {

        if (reset) {
            this.homeBackgroundRes = R.drawable.wt_nobg;
            homeIcon.setImageResource(R.drawable.wt_nobg);
        } else {
            this.homeBackgroundRes = resId;
            homeIcon.setImageResource(resId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean locationEnaled =
                PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // 115 is the Wi-Fi settings return. With a network, it refreshes the current page if a
        // located address exists or current-location mode is off; otherwise it starts locating, or
        // falls back to an IP lookup when services or permission are missing.
        if (requestCode == 115) {
            Address addressOld = ApplicationModules.getCurrentAddress(this);
            // Kiem tra xem dialog có ton tai ko ?
            if (Utils.isNetworkAvailable(this)) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing())
                        alertDialog.dismiss();
                }
                if (PermissionUtils.hasLocationPermission(getActivityContext())) {
                    if (locationEnaled && !isGpsEnabled() && firstSettings) {
                        if (!isFinishingOrDestroyed()) {
                            showGpsSettingsDialog();
                        }
                    }
                }
                // Đã có vị trí lưu trong CSDL hoặc chưa bật lấy vị trí hiện tại
                if ((addressOld != null && addressOld.getGeometry() != null) || !locationEnaled) {
                    // Nếu pagerAdapter đã khởi tạo, cập nhật trang hiện tại
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshPage(viewPager.getCurrentItem());
                    }
                } else {
                    if (Utils.isLocationServicesOn(getActivityContext()) &&
                            PermissionUtils.hasLocationPermission(getActivityContext())) {
                        startLocating();
                    } else requestLocationByIp(true);
                }

            } else {
                if (!isFinishingOrDestroyed()) {
                    showNetworkDialog();
                }
            }
        }
        // 110 is the list screen. It may report a changed list, then rebuilt, and an address to
        // select; intent is read without a null check, so this branch relies on RESULT_OK coming
        // with data.
        if ((resultCode == RESULT_OK)
                && (requestCode == 110)) {
            updateLocationButtons();
            if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAfterChange();
                setupPager();
            }
            if (intent.hasExtra("KEY_FORMATTED_ADDRESS"))
                selectAddress(intent.getStringExtra("KEY_FORMATTED_ADDRESS"));
        }
        // 116 is location settings: detection starts if GPS is now on, and an IP lookup otherwise.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showDetecting(getString(R.string.wfr_alert_detecting_data));
                startLocating();
            } else
                requestLocationByIp(true);
        }
        // 1102 is the overlay permission return. lockStateListener must have been set through
        // setLockStateListener before this result arrives. When the permission was granted, the
        // lock preference is saved, the listener is told and the LockScreen service starts.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                Log.d("FirstActivityScreen", "FirstActivityScreen.onActivityResult.set.KEY_LOCK_SCREEN: = true");
                lockIcon.setImageResource(R.drawable.wfr_ic_lock_black_24dp);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.wfr_msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
            updateLockIcon();
        }
        // 888 is the map screen, which may hand back a changed list and an ADDRESS_NAME to select.
        if (resultCode == RESULT_OK && requestCode == 888) {

            if (intent.getExtras() != null &&
                    intent.getExtras().containsKey("ADDRESS_NAME")) {
                if (intent.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddressesAfterChange();
                    setupPager();
                }
                selectAddress(intent.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }


    public void onBack() {
        try {
            // Back is ignored while the splash loader is showing.
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE)
                return;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                // The detail fragment references are cleared so refreshChildFragments stops
                // updating fragments that were popped.
                try {
                    dailyWeatherFragment = null;
                    hourlyDetailFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                Utils.hideLoading();
                MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                setHomeBackground(false);
                setTitleText(currentTitle);
                setNavigationIconDrawable(getResources().getDrawable(R.drawable.menu_arrow_around_scaled));
                updateLocationButtons();
                optionLayout.setVisibility(View.VISIBLE);
                setLocationBarClickable(false);
                if (pagerAdapter != null && viewPager != null) {
                    pagerAdapter.updateAdsLayout(viewPager.getCurrentItem());
                }
            } else {
                if (MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    MenuLeftFragment.drawerLayout.closeDrawer(MenuLeftFragment.drawerView);
                } else {
                    // RateDialog.show returning false means nothing was shown, so the activity
                    // finishes now. True starts the polling that finishes once the dialog reports
                    // it has stopped.
                    boolean show = com.selrivo.lib.RateDialog.show(this, 1, AdConfig.exitAdId, getString(R.string.wfr_app_name));
                    if (!show) {
                        getSharedPreferences("com.weather.forecast.rain.snow.EXIT_APP_PREF", Context.MODE_PRIVATE);
                        finishActivity();
                    } else
                        scheduleExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null in place of the saved state means fragments from a previous instance are
        // not restored, so the layout's fragments are always built fresh.
        super.onCreate(null);
        RemoteConfigHelper.initRemoteConfig(this);
        requestNoTitle();


        setContentView(R.layout.acscreen_first);


        ButterKnife.bind(this);
        AdConfigPrefs.getFirstOpenTime(this);
        startupHelper = new ConsentHelper(this);
        startupHelper.showConsentIfNeeded(null);
        // Must come before the receivers are registered and before initViews, because both can
        // reach requestLocationByIp.
        ipLocator = new LocationDetector(this);
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        firstSettings = preferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        Utils.registerAppReceiver(this, locationReceiver,
                new IntentFilter("com.droidteam.weather.location.service"));
        Utils.registerAppReceiver(this, lockReceiver, new IntentFilter("com.weather.forecast.rain.snow.unlock"));
        initViews();
        adsAllowed = Utils.isNetworkAvailable(this);
        // The splash and the interstitial start only when both build flags are on; otherwise the
        // splash is never started and hideSplash is not reached through it.
        if (BuildFlags.adsEnabled && BuildFlags.openAppAdEnabled) {
            mainHandler.postDelayed((() -> this.loadAdsSdk()), 0);

            startSplashCounter();
        }

        initFamousCities();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Utils.setBackgroundImage(this, R.drawable.wt_bg1, homeIcon);
        scheduleClearOldData();

        // The static banner views may still hold views from an earlier instance, so they are
        // cleared before this instance loads its own.
        AdConfig.bannerAdView = null;
        AdConfig.mediumAdView = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // adsAllowed is the network state captured during onCreate; banners are not
                // retried here if the network comes later.
                if (adsAllowed) {
                    loadAdsInBackground();
                }
            }
        }, 0);

        new Handler().post(() -> startOngoingNotification());
        new Handler().postDelayed(() -> updateWidgetState(), 1000);

    }

    @Override
    protected void onDestroy() {
        // Clearing alive before unregistering makes late IP results and failures ignored in
        // onSuccess and onFailure.
        alive = false;
        // All four receivers registered in onCreate are unregistered here; a receiver left
        // registered would keep delivering to a destroyed activity.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Đánh dấu app đang ở background (tab nền hoặc app inactive)
        BaseApplication.markBackground();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RuntimePermissions.RC_LOCATION:
                boolean granted = false;
                // Any single granted result counts as granted, for example when only coarse
                // location is allowed.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
                if (granted) {
                    // With GPS off the settings dialog is shown, the first-settings preference is
                    // stored as false, and the break leaves the switch without starting
                    // LocationService.
                    if (!isGpsEnabled()) {
                        // If GPS is turned off, show the GPS settings dialog
                        if (!isFinishingOrDestroyed()) {
                            showGpsSettingsDialog();
                            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                            break;
                        }
                    }
                    startLocating();
                } else {
                    // On denial locationRequested is cleared and the IP lookup is used instead.
                    locationRequested = false;
                    requestLocationByIp(true);
                }
                break;
            case 1010:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A toast is shown only while the system would still show a rationale, that is
                    // after a plain denial and not after "don't ask again".
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                        UtilsLib.showToast(this, getString(R.string.wfr_lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a locale change the whole task is restarted on a fresh instance, so every string
        // and page is reloaded in the new language.
        if (localeChanged) {
            Intent intent =
                    new Intent(this, FirstActivityScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishingOrDestroyed()) {
            // Runs until a widget is found placed and the backup alarm is scheduled, then never
            // again in this process.
            if (!backupWidgetUpdated) {
                boolean widgetPlaced = Utils.isWidgetPlaced(FirstActivityScreen.this);
                if (widgetPlaced) {
                    BackupUpdateWidgetReceiver.scheduleAlarm(FirstActivityScreen.this);
                    backupWidgetUpdated = true;
                }
            }
        }
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // isForeground is false after onPause marked the app as in the background, so this block
        // runs only on a return to the screen.
        if (!BaseApplication.isForeground()) {

            if (networkLost) {
                refreshOnResume();
            }
            // Reload the visible page when resuming after more than 60s
            if (System.currentTimeMillis() - lastResumeTime > 60000 && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                pagerAdapter.reloadPage(viewPager.getCurrentItem());
            }
        }
        // Đánh dấu app đang ở foreground (tab active)
        BaseApplication.markForeground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ongoing notification is refreshed 5000 ms after each start.
        new Handler().postDelayed(() -> this.scheduleNotificationRefresh(), 5000);
    }

    @Override
    protected void onStop() {
        stopped = true;
        Utils.hideLoading();
        super.onStop();
    }

    /**
     * Position 0 opens the list screen under request 110 when a network is present; position 1
     * moves the pager to the first address page.
     */
    @Override
    public void onNavigationItemSelected(int position) {
        switch (position) {
            case 0:
                if (Utils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, ListLocationScreen.class);
                    startActivityForResult(intent, 110);
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    if (!isFinishingOrDestroyed()) {
                        showNetworkDialog();
                    }
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    public void setLockStateListener(LockStateListener listener) {
        lockStateListener = listener;
    }

    /**
     * Hides the pager, the options and the location button and sets a custom background;
     * navigateBack or onBack makes the pager and options visible again.
     */
    public void hideContentForBackground(int resId) {
        homeIcon.setBackgroundResource(resId);
        locationIcon.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * When not searching, homeBackgroundRes is used if it has been set (non-zero); otherwise the
     * default wt_bg1 background is applied.
     */
    public void setHomeBackground(boolean forSearch) {
        if (!forSearch) {
            if (homeBackgroundRes != 0)
                homeIcon.setBackgroundResource(homeBackgroundRes);
            else homeIcon.setBackgroundResource(R.drawable.wt_bg1);
        } else {
            homeIcon.setBackgroundResource(R.drawable.wt_bg_search_location);
        }
    }


    public void setNavigationIconDrawable(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    public void initFamousCities() {
        // The database work runs on the io scheduler and the results are observed on the main
        // thread; the Disposable is not kept, so the work cannot be cancelled from here.
        Observable<Boolean> observable = Observable.create(e -> loadFamousCities(e));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCitiesLoaded(result),
                        error -> logError(error));
    }

    public void refreshOngoingNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this))
            NotificationScheduler.startNotificationService(this);
    }

    /**
     * currentTitle is stored so navigateBack and onBack can restore the page title after a
     * fragment is closed.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
        startTitleMarquee();
        currentTitle = text;
    }


    public void finishActivity() {
        finish();
    }

    /**
     * The gift icon is hidden only when a loaded reward ad existed; with no reward ad loaded
     * nothing changes.
     */
    public void showRewardAd() {
        if (!AdUtils.shouldShowAds(this))
            return;
        boolean networkConnect = UtilsLib.isNetworkConnect(getActivityContext());
        if (networkConnect) {
            if (AdConfig.rewardAd != null) {
                if (AdUtils.shouldShowAds(this))
                    AdConfig.rewardAd.show(this);
                giftIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is taken from the launch intent, and the settings check always runs 200 ms later.
     */
    public void scheduleSettingsCheck() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> this.handleOpenSettings(), 200);
    }


    /**
     * Only IP lookup failures are handled, and only while alive. The list is reloaded and the
     * error shown only when no saved address with a location exists, so a known place keeps its
     * pages without a toast.
     */
    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMessage) {
        super.onFailure(requestType, errorCode, errorMessage);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
            dismissProgress();

            Address savedAddress = (Address) preferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), this.getActivityContext());
            if (savedAddress == null || savedAddress.getGeometry() == null) {
                reloadAddresses();
                UtilsLib.showToast(this, errorMessage);
            }
        }
    }

    /**
     * Maps the current pager position to a list index with getRealPosition. If the list is empty
     * it is refilled first, so the index refers to loaded data. The chosen place's name and
     * coordinates are sent to the map screen under request 888.
     */
    public void openMap() {
        if (pagerAdapter == null)
            return;
        try {
            int realPosition = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
            // Nếu danh sách đang trống, tải lại dữ liệu
            if (addresses != null && addresses.size() == 0) {
                List<Address> addressList = ApplicationModules.getAddressList(getActivityContext());
                addresses.clear();
                addresses.addAll(addressList);
                ensureAdItem(addresses);
            }
            // An entry with no location gets a (0,0) geometry set on the list entry itself, so
            // that object keeps the location afterwards.
            Address address = (Address) addresses.get(realPosition);
            // Nếu vị trí hiện tại không có dữ liệu hợp lệ, gán dự phòng
            if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                if (address == null) {
                    address = new Address();
                }
                // Dùng vị trí mặc định (0,0) nếu không có dữ liệu
                Location location = new Location(0, 0);
                address.setGeometry(new Geometry(location));
            }
            String addressName = "";
            // Lấy tên địa điểm
            try {
                addressName = ((Address) addresses.get(realPosition)).getFormatted_address();
                // Nếu đang xem trang cuối hoặc là trang quảng cáo, chuyển về địa điểm đầu tiên
                if (realPosition == addresses.size() - 1 || address.isAdView() && addresses.size() >= 2) {
                    address = (Address) addresses.get(0);
                    addressName = ((Address) addresses.get(0)).getFormatted_address();
                    // A first entry without a location, such as a current place not yet found,
                    // opens at (0,0) too, without giving the entry itself that location.
                    if (address.getGeometry() == null) {
                        address = new Address();
                        address.setGeometry(new Geometry(new Location(0, 0)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Mở màn hình bản đồ
            Intent intent = new Intent(getActivityContext(), MapWeatherScreen.class);
            intent.putExtra("ADDRESS_NAME", addressName);
            // The geometry is always non-null here, because entries without a location got a (0,0)
            // geometry above.
            intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
            intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 888);
        } catch (Exception e) {
            com.utility.DebugLog.loge(e);
        }
    }

    public void setLocationClickableNow(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    /**
     * Stored in alertDialog so the connectivity receiver, refreshOnResume and the Wi-Fi result can
     * dismiss it once a network appears. Cancel also clears locationRequested.
     */
    public void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wfr_network_not_found);
        builder.setMessage(R.string.wfr_msg_network_setttings);
        builder.setPositiveButton(R.string.wfr_button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //on Yes
                ensureNetworkConnected();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.wfr_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                locationRequested = false;
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Class lấy địa chỉ của vị trí theo IP ngầm định
     */
    private class LocationIpTask extends AsyncTask<String, Void, List> {
        /**
         * Filled by doInBackground and read in onPostExecute; it stays null when the response
         * could not be parsed.
         */
        LocationNetwork locationResult;
        String response;

        LocationIpTask(String response) {
            this.response = response;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onLocationProgress(values);
        }

        protected void onLocationProgress(Void... progress) {

        }

        @Override
        protected List doInBackground(String... urls) {
            // Runs off the main thread. It writes city, country and coordinates into the current
            // address, or a new one, and saves it under KEY_OBJECT_ADDRESS, then flags current
            // weather for update and returns the stored list.
            locationResult = parseLocationNetwork(response);
            Address address = ApplicationModules.getCurrentAddress(FirstActivityScreen.this.getActivityContext());


            if (address == null) {
                address = new Address();
            }
            try {
                address.setFormatted_address(locationResult.getCity() + "," + locationResult.getCountry());
                address.setGeometry(new Geometry(new Location(locationResult.getLatitude(),
                        locationResult.getLongitude())));
                PreferenceHelper.saveObjectSPR(address,
                        "KEY_OBJECT_ADDRESS", FirstActivityScreen.this.getActivityContext());

            } catch (Exception e) {
                // A null parse result throws here; the address then keeps any name it had, or gets
                // the generic current-location label, and nothing is saved under
                // KEY_OBJECT_ADDRESS.
                if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty())
                    address.setFormatted_address(FirstActivityScreen.this.getString(R.string.wfr_txt_current_location));
            }
            PreferenceHelper.saveKeyWeatherDataCurAllChange(FirstActivityScreen.this.getActivityContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
            // The returned list comes from ApplicationModules, not from the address just edited,
            // so the pager shows whatever that store holds.
            List<Address> addresses = ApplicationModules.getAddressList(FirstActivityScreen.this.getActivityContext());
            return addresses;
        }

        @Override
        protected void onPostExecute(List addresses) {

            // Khi hoàn thành - đều cần ấn nút dừng progress
            dismissProgress();
            // Rewrites the shared list with the ad entry last. It builds the pager if there is
            // none, or otherwise notifies the existing adapter, then jumps to page 1 when the user
            // asked for location and refreshes page 1 if it is showing.
            synchronized (syncLock) {
                FirstActivityScreen.this.addresses.clear();
                FirstActivityScreen.this.addresses.addAll(addresses);
                FirstActivityScreen.this.ensureAdItem(FirstActivityScreen.this.addresses);
                if (pagerAdapter == null)
                    setupPager();
                else
                    pagerAdapter.notifyDataSetChanged();
                // Setup xong nếu list addresses lớn hơn 2 - tức là có vị trí hiện có
                // Tự động chọn vị trí 1- ví trí hiện tại
                if (viewPager != null) {
                    if (FirstActivityScreen.this.addresses.size() >= 2 && locationRequested) {

                        locationRequested = false;
                        viewPager.setCurrentItem(1);
                    }
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.refreshPage(1);
                }

                if (hasWidget) {
                    selectAddress(widgetLocation);
                }

            }
            // locationResult is null when the response could not be parsed in
            // parseLocationNetwork; then there is no country to seed local cities for.
            if (locationResult != null)
                PlaceUtils.initLocalCitiesIfNeeded(FirstActivityScreen.this, locationResult.country_code);

        }
    }

    /**
     * Reloads the stored address list off the main thread for locationReceiver and applies it to
     * the pager under the same lock as LocationIpTask.
     */
    private class AddressLoadTask extends AsyncTask<String, Void, List> {
        @Override
        protected void onProgressUpdate(Void... values) {
            onLoadProgress(values);
        }

        protected void onLoadProgress(Void... progress) {

        }

        @Override
        protected List doInBackground(String... urls) {
            List<Address> addresses = ApplicationModules.getAddressList(FirstActivityScreen.this.getActivityContext());
            return addresses;
        }

        @Override
        protected void onPostExecute(List result) {
            synchronized (syncLock) {
                addresses.clear();
                addresses.addAll(result);
                ensureAdItem(addresses);
                if (pagerAdapter == null)
                    setupPager();
                else
                    pagerAdapter.notifyDataSetChanged();

                if (viewPager != null) {
                    // Unlike LocationIpTask, this does not clear locationRequested, so later
                    // reloads also jump to page 1 until another path clears it.
                    if (addresses.size() >= 2 && locationRequested) {
                        viewPager.setCurrentItem(1);
                    }
                }
                if (viewPager.getCurrentItem() == 1)
                    pagerAdapter.refreshPage(1);
            }
        }

        @Override
        protected void onPreExecute() {
            // Any detecting dialog is closed before the reload starts, because a list reload is
            // not a location lookup.
            dismissProgress();
        }
    }
}
