/*
 * Runs the LockScreen service under Robolectric and checks the overlay window it adds on top of
 * other apps. Each test saves a snow forecast at 23 °F for Paris with the lock screen turned on,
 * then creates the service through start(). The tests then read the views in the overlay, send
 * ticks, touches, clicks and refresh calls, and check the windows, preferences, alarms, broadcasts
 * and started activities that result. Window lookups need a created controller, so start() or an
 * explicit buildService call has to come first.
 */
package com.weather.forecast.rain.snow.service;

import static com.weather.forecast.rain.snow.service.ServiceFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.HourListAdapter;
import backend.WeatherServer;

/** The lock-screen overlay: shown over other apps with the saved weather, unlocked, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Made in a field initializer, so ServiceFixture.context() runs its reset before setUp saves
     * anything.
     */
    private final Context context = context();
    private final Application app = (Application) context;
    private ServiceController<LockScreen> controller;
    private View overlay;

    @Before
    public void setUp() {
        // The lock screen preference starts on, so the menu test can show that turning it off is
        // saved.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        // 23 °F gives the -5 °C, "63 %" humidity, 24 hours and 8 days that the first test expects.
        WeatherEntity weather = forecast(23, "snow");
        weather.setAddressFormatted("Paris");
        PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", context);
    }

    /**
     * Reads the window list from the shadow of the service's own WindowManager. It throws if no
     * controller has been built yet.
     */
    private List<View> windows() {
        WindowManager manager = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Grants the overlay permission before create(); without it the service asks for the
     * permission and adds no window.
     */
    private void start() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildService(LockScreen.class).create();
        List<View> views = windows();
        // The newest window is taken as the overlay. The touch catcher window is also present, as
        // the two-window test shows.
        overlay = views.get(views.size() - 1);
        // Waits until the name view has been inflated, because the pages may be filled in after
        // create() returns.
        idleUntil(() -> overlay.findViewById(R.id.wfr_tv_name_lock) != null);
    }

    private String text(int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedWeatherOnTwoPagesAndStoppingRemovesIt() throws Exception {
        start();
        assertEquals(R.id.wfr_view_main_lock_screen, overlay.getId());
        assertEquals("Paris", text(R.id.wfr_tv_address_lock));
        // (23 − 32) × 5 / 9 = −5, shown with no unit in this view; the unit letter sits in its own
        // view.
        assertEquals("-5", text(R.id.wfr_tv_temperature_lock));
        assertEquals("c", text(R.id.wfr_tv_type_temperate_lock));
        assertEquals("Paris", text(R.id.wfr_tv_name_lock));
        assertEquals("63 %", text(R.id.wfr_tvHumidity));
        assertEquals(24, ((RecyclerView) overlay.findViewById(R.id.wfr_rv_hour_weather)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) overlay.findViewById(R.id.wfr_rv_day_lock_details)).getAdapter().getItemCount());

        ((TextView) overlay.findViewById(R.id.wfr_tv_time_hour_lock)).setText("");
        // The time view was blanked first, so new text can only come from the service handling
        // this tick.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleUntil(() -> !text(R.id.wfr_tv_time_hour_lock).isEmpty());
        assertTrue(text(R.id.wfr_tv_time_hour_lock).matches("\\d\\d:\\d\\d"));

        controller.destroy();
        // Destroying the service must remove its overlay from the window manager.
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void stoppingRemovesTheTouchCatcherWindowToo() throws Exception {
        start();
        // Expects two windows: the overlay and the touch catcher.
        assertEquals(2, windows().size());
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void pullToRefreshFetchesTheFirstPlaceAgain() throws Exception {
        WeatherServer server = startServer();
        try {
            savePlace(context, "Paris");
            start();
            // A completed pull calls the layout's refresh listener (its spinner animation ends only when drawn).
            SwipeRefreshLayout refresh = overlay.findViewById(R.id.wfr_swipe_refresh_lock_screen);
            // Reads SwipeRefreshLayout's private listener field by reflection so the test can call
            // it directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            assertTrue(refresh.isRefreshing());
            // The fetch is done once the back end's forecast is stored under the saved place's
            // location key.
            assertTrue(idleUntil(() -> ApplicationModules.getInstance().getWeatherData(context, Utils.getLocationKey(LAT, LNG)) != null));

            WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(context, Utils.getLocationKey(LAT, LNG));
            idleUntil(() -> overlay.findViewById(R.id.wfr_tv_name_lock) != null);
            assertEquals(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(fetched.getCurrently().getTemperature()))),
                    text(R.id.wfr_tv_temperature_lock));
            assertEquals("Paris", text(R.id.wfr_tv_address_lock));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void swipingTheUnlockBarClosesIt() throws Exception {
        start();
        View bar = overlay.findViewById(R.id.wfr_iv_unlock);
        // The touch starts at x = y = half the bar's height, near the left end, and moves to the
        // full width: a swipe across the whole bar.
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, y, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));

        assertFalse(windows().contains(overlay));
        // Swiping must also make the service stop itself, not just remove the window.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theMenuSavesItsTogglesAndTurningTheLockOffUnlocks() throws Exception {
        start();
        overlay.findViewById(R.id.wfr_iv_setting_lock).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ToggleButton) menu.findViewById(R.id.wfr_tg_notifi_screen_menu)).setChecked(true);
        ((ToggleButton) menu.findViewById(R.id.wfr_tg_lock_screen_menu)).setChecked(false);
        menu.findViewById(R.id.wfr_tvDoneLock).performClick();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // Exactly one alarm is expected after the notification toggle is saved.
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Turning the lock off also sends the unlock broadcast and removes the overlay.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.weather.forecast.rain.snow.unlock".equals(i.getAction())));
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        start();
        overlay.findViewById(R.id.wfr_iv_rate_details_lock).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.weather.forecast.rain.snow"), rate.getData());
        // Opening the store page also closes the overlay.
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void withoutOverlayPermissionItAsksOnceThenTurnsTheLockOff() {
        ShadowSettings.setCanDrawOverlays(false);
        // Assigned to the field so windows() can read this service's window manager.
        controller = Robolectric.buildService(LockScreen.class).create();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // The first run without permission opens the settings screen and records the flag as 1.
        assertEquals(1, (int) SharedPreference.getInt(context, "FLAG_GRANT_OVERLAY_PERMISSION", 0));
        assertTrue(windows().isEmpty());

        // A second run, now with the flag at 1, turns the lock preference off and sends the unlock
        // broadcast instead of asking again.
        Robolectric.buildService(LockScreen.class).create();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.weather.forecast.rain.snow.unlock".equals(i.getAction())));
    }

    @Test
    public void theDetailsPageShowsTheDewPointInCelsius() throws Exception {
        start();
        // The saved forecast's dew point is 20 °F.
        assertEquals("-7", text(R.id.wfr_tvDewPoint));
    }

    @Test
    public void tappingAnHourOfTheStripTellsItsListeners() {
        List<String> told = new ArrayList<>();
        // Builds the hour strip's adapter on its own. The first lambda records item taps and the
        // second records detail taps with their position.
        HourListAdapter adapter = new HourListAdapter(context, forecast(23, "snow").getHourly().getData(), 0, false, false,
                (v, showHourlyData) -> told.add("item"), (v, position) -> told.add("detail " + position));
        RecyclerView.ViewHolder hour = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(hour, 3);
        hour.itemView.performClick();
        // The order is checked as well: the item listener runs first, then the detail listener
        // with the bound position 3.
        assertEquals(Arrays.asList("item", "detail 3"), told);
    }
}
