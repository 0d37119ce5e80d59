/*
 * Runs a lock screen as a service that draws over other apps. onCreate inflates the lock layout
 * and, once overlay permission is in place, adds it beside an invisible touch-catcher window,
 * shows the cached forecast and hides the system bars. Without permission it opens the settings
 * screen the first time, turns the lock screen setting off on a later attempt, and stops in both
 * cases. The weather pages live in a ViewPager whose adapter is rebuilt for each new forecast,
 * inside a SwipeLayout that unlocks when fully opened, with the drag edge following the current
 * page. Pull-to-refresh fetches weather for the first saved address, and button callbacks from the
 * pages stop the service and remove its windows.
 */
package com.weather.forecast.rain.snow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.BaseApplication;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.PermissionHelper;
import com.weather.forecast.rain.snow.utils.ShareUtils;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.weather.indicator.CirclePageIndicatorLockScreen;
import com.weather.forecast.rain.snow.weather.kenburnsview.KenBurnsView;

import adapters.LockScreenPagerAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import weather.data.RequestType;
import weather.data.WeatherCallback;
import weather.data.WeatherRequester;

import java.util.List;

import callback.HourItemListener;

import unlock.UnlockListener;

public class LockScreen extends Service implements Response.ErrorListener,
        WeatherCallback,
        HourItemListener,
        LockScreenPagerAdapter.PageCallback,
        UnlockListener {

    /**
     * Preference key whose int value, once at least 1, records that the overlay settings screen
     * was already opened.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private WindowManager windowManager;
    private Context context;
    private WeatherEntity weatherEntity;

    /**
     * Full-screen layout inflated in onCreate; every view lookup in initViews reads from it.
     */
    private View lockView;
    /**
     * Empty view added as a 0x0 overlay window alongside lockView and removed with it in
     * onDestroy.
     */
    private View touchCatcherView;

    private LockScreenPagerAdapter pagerAdapter;
    private KenBurnsView backgroundView;
    private ViewPager viewPager;
    private PermissionHelper permissionHelper;
    /**
     * Starts empty and is replaced by the first saved address on refresh; an empty saved list
     * keeps whatever value it had.
     */
    private Address address = new Address();
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;
    private CirclePageIndicatorLockScreen pageIndicator;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void applySwipeDirection() {
        // Page 0 unlocks by dragging from the left edge and page 1 from the right; any other page
        // keeps whichever mode was set last.
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();
        }
    }

    private void initViews() {
        swipeLayout = lockView.findViewById(R.id.wfr_view_main_lock_screen);
        refreshLayout = lockView.findViewById(R.id.wfr_swipe_refresh_lock_screen);
        viewPager = lockView.findViewById(R.id.wfr_viewpager_lock_screen);
        backgroundView = lockView.findViewById(R.id.wfr_iv_bg_lock_screen);
        pageIndicator = lockView.findViewById(R.id.wfr_indicator_lock);

        // Converts a 5 dp radius to pixels, for example 10 px at density 2.0.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAddressAndCheckNetwork();
            }
        });

        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the indicator never reacts to taps or
                // drags.
                return true;
            }
        });

        // Starts in left mode to match page 0, which the pager shows first.
        setLeftSwipeMode();
    }

    /**
     * Takes the first saved address and shows the spinner. onErrorResponse, onSuccess and
     * onFailure hide it again.
     */
    private void loadAddressAndCheckNetwork() {
        refreshLayout.setRefreshing(true);
        // Only the first entry of the saved list is used.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }

        // If the address has no geometry or location, no request is sent and the spinner set above
        // stays on.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            // Offline the toast is shown, but the request is still sent.
            if (!Utils.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.wfr_network_not_found), Toast.LENGTH_LONG).show();
            }
            // The reply comes back through onSuccess tagged LOCK_WEATHER.
            new WeatherRequester(RequestType.LOCK_WEATHER, this).requestWeather(lat, lng, 0);
        }
    }

    private boolean isOverlayFlagSet() {
        // A missing key reads as 0, meaning the settings screen has not been opened yet.
        return SharedPreference.getInt(context, overlayFlagKey, 0) >= 1;
    }

    private void setLeftSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The background image is registered as the view revealed when dragging from the left
        // edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.wfr_img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Same setup as left mode but for the right edge, with every other direction disabled.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.wfr_img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            // The background image is chosen from the current conditions icon.
            int res = Utils.getBackgroundResource(weatherEntity.getCurrently().getIcon());
            backgroundView.setImageResource(res);
            String addressFormatted = weatherEntity.getAddressFormatted();

            // Each new entity gets a new adapter, so the pages bind the new data.
            if (pagerAdapter != null) {
                // The old adapter's time-tick registration is released before it is replaced.
                pagerAdapter.unregisterTimeTick();
            }
            pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity,
                    addressFormatted, this,
                    this,
                    this, permissionHelper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

        } else {
            // A null entity keeps any existing adapter and its pages; only when there is none is
            // an adapter built with no data, so the pager always has one.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null,
                        null,
                        this,
                        this,
                        this, permissionHelper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);

            }
        }


        pagerAdapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change re-registers the drag edge for the new page.
                applySwipeDirection();
            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Fully opening the swipe layout unlocks, which stops the service and removes the
                // overlay windows.
                onUnlock();
            }

            @Override

            public void onClose(SwipeLayout layout) {
                // Restores full opacity when the swipe snaps back closed.
                viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int x, int y) {
                // fade the pager out over the first 300px of swipe
                int fadeDistance = 300;
                int swipeWidth = Math.abs(x);
                // Alpha falls linearly with distance in either direction: x = 150 or -150 gives
                // (300 - 150) / 300 = 0.5, and 300 gives 0.
                viewPager.setAlpha((fadeDistance - swipeWidth) / (float) fadeDistance);
            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestTag) {
        // Only lock-screen weather replies are handled, and the spinner is cleared before parsing
        // so an unparsable reply still hides it.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);

            weatherEntity = Utils.parseWeatherEntity(response);

            if (weatherEntity != null) {
                // The fetch time is stamped locally before the entity is saved.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // The cache key is "lat,lng" from the saved address, for example "51.5,-0.12";
                    // the request was only sent after loadAddressAndCheckNetwork found a geometry
                    // and location on this address.
                    String locationStr = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                    ApplicationModules.getInstance().saveWeatherData(LockScreen.this, locationStr, weatherEntity);
                }

                // Only a parsed entity replaces the pages; an unparsable reply leaves the current
                // ones.
                showWeather(weatherEntity);
            }

            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * On M and later without overlay permission, the first call opens the settings screen and sets
     * the flag. A later call gives up instead: it turns the lock screen setting off, stops
     * LockScreen and broadcasts unlock. Returns true only when the overlay views were
     * added.
     */
    public boolean ensureOverlayPermission() {
        // Before M the overlay permission is granted at install time, so the views are added
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (isOverlayFlagSet()) {
                    // The user has already been sent to the settings screen once, so the setting
                    // is turned off and unlock is broadcast instead of asking again.
                    preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (Utils.isServiceRunning(context, LockScreen.class)) {
                        context.stopService(new Intent(context, LockScreen.class));
                    }

                    Intent notification = new Intent("com.weather.forecast.rain.snow.unlock");
                    notification.setPackage(getPackageName());
                    sendBroadcast(notification);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Started as a new task because a service has no activity task of its own to
                    // launch into.
                    startActivity(intent);

                    SharedPreference.setInt(context, "FLAG_GRANT_OVERLAY_PERMISSION", 1);
                }
                return false;
            } else {
                return addOverlayViews();
            }
        } else {
            return addOverlayViews();
        }
    }

    /**
     * Adds a 0x0 system overlay as the touch catcher and a full screen lock view. Nothing is added
     * without overlay permission. Returns true only when both were added.
     */
    public boolean addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {

            try {
                // Size 0x0 and not focusable, so it takes no input and covers nothing; the system
                // overlay type is used before O and the application overlay type from O on.
                WindowManager.LayoutParams touchCatcherParam = new WindowManager.LayoutParams(
                        0,
                        0,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.addView(touchCatcherView, touchCatcherParam);

                // Full-screen lock window using the system alert type before O and the application
                // overlay type from O on; NOT_TOUCH_MODAL passes touches outside it to the windows
                // behind.
                WindowManager.LayoutParams lockViewParam = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                this.windowManager.addView(lockView, lockViewParam);
                return true;
            } catch (Exception e) {
                // Any failure while adding returns false, and onCreate then stops the service.
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        permissionHelper = new PermissionHelper(context);
        touchCatcherView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        //setting up lock screen view
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockView = layoutInflater.inflate(R.layout.actscreen_lock_screen, null);

        // Without permission, or when a window cannot be added, the views are never initialised
        // and the service stops itself.
        if (ensureOverlayPermission()) {
            initViews();
            // Shows the last saved forecast at once, with no network request; if it comes back
            // null, showWeather builds an empty adapter.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);

            showWeather(weatherEntity);

            // Immersive sticky keeps the navigation bar hidden, showing it only briefly after an
            // edge swipe, while the stable full-screen layout keeps content from shifting.
            lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // onDestroy can run twice, once directly from click handlers and again from the
            // system. Removing a view that is already detached throws, which is why the exception
            // is caught. The touch catcher goes first: it is added first, so if it is missing the
            // lock view is missing too.
            if (lockView != null && windowManager != null) {
                windowManager.removeView(touchCatcherView);
                windowManager.removeView(lockView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every destroy so the adapter's time-tick registration does not outlive the
        // service.
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeTick();
        }

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onHourItemClick(View v, boolean showHourlyData) {
        // Unlock, share and rate each close the lock screen first; share and rate then open their
        // own screens.
        switch (v.getId()) {
            case R.id.wfr_iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.wfr_iv_share_details_lock:
                stopSelf();
                onDestroy();
                ShareUtils.shareApp(context);
                break;
            case R.id.wfr_iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareUtils.openRateApp(context);
                break;
            case R.id.wfr_tvDoneLock:
                // Done closes the screen only when the lock screen setting is already off, and
                // then also broadcasts unlock.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    Intent notification = new Intent("com.weather.forecast.rain.snow.unlock");
                    notification.setPackage(getPackageName());
                    sendBroadcast(notification);
                }
                break;
            case R.id.wfr_iv_camera_lock:
                // If the app is not running it starts from its launcher intent. If it runs in the
                // background, the existing first activity is finished and a fresh one starts in a
                // cleared task; in the foreground nothing is launched. The lock screen closes in
                // each of these cases.
                if (!Utils.isAppRunning(context, "com.weather.forecast.rain.snow")) {
                    PackageManager pm = getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage("com.weather.forecast.rain.snow");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!BaseApplication.isForeground()) {
                        FirstActivityScreen.getInstance().finish();
                        Intent i = new Intent(this, FirstActivityScreen.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }

                stopSelf();
                onDestroy();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnlock() {
        // Stops and destroys directly so the windows go at once; the system's later onDestroy is
        // absorbed there.
        stopSelf();
        onDestroy();
    }

    @Override
    public void onHourListTouch() {
        // Stops the pager from taking horizontal drags that start on the hourly list, so the list
        // can scroll.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlockBarTouch() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            // Keeps the swipe layout from taking over touches that start on the unlock bar.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }
}
