/*
 * Covers the first-run settings screen and the main screen. The main-screen tests check pager
 * contents and looping, drawer navigation, the back-button chain that ends in the rate dialog, and
 * the lock-screen switch with its overlay-permission request. They also cover a page reload and a
 * malformed IP answer. Each test starts with fresh test state and all weather marked for refresh.
 * waitFor and idle advance the main looper together with real sleeps, so responses from other
 * threads get delivered. frames draws the window repeatedly, so the drawer's animated moves and
 * the pager's settling run to their end.
 */
package com.weather.forecast.rain.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.rain.snow.activities.ConfigScreen;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.fragments.MenuLeftFragment;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.service.LockScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapters.WeatherPagerAdapter;
import backend.WeatherServer;
import weather.data.RequestType;

/** The app's start and main screen, driven as a user would, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context, used for preferences and stored addresses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        // Weather and IP requests both go to the same server, whose IP answer names London.
        server = new WeatherServer(0, "London").start();
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        TestState.reset();
        PreferenceHelper.saveKeyWeatherDataCurAllChange(app, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.api.url");
        System.clearProperty("weather.ip.url");
        TestState.reset();
    }

    /** Runs the main looper, its clock following real time, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs five rounds of 100 ms of looper time with 20 ms real sleeps, for steps that have no
     * specific condition to wait on.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Builds the minimal Address the app stores: a display name and a latitude/longitude geometry.
     */
    private static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Returns once the loading view is gone and the pager has an adapter; page content may still
     * be loading.
     */
    private FirstActivityScreen startMainScreen() throws InterruptedException {
        FirstActivityScreen activity = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        View loading = activity.findViewById(R.id.wfr_progress_loading);
        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        waitFor(() -> loading.getVisibility() == View.GONE && pager.getAdapter() != null);
        return activity;
    }

    /**
     * The toolbar's navigation icon is an ImageButton child with no id, so every ImageButton child
     * is clicked.
     */
    private static void tapNavigationButton(FirstActivityScreen activity) {
        Toolbar toolbar = activity.findViewById(R.id.wfr_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    /** Draws frames for a second, so the drawer's slide runs to its end. */
    private static void frames(FirstActivityScreen activity) {
        View root = activity.getWindow().getDecorView();
        // On a 480x800 canvas, each of the 20 rounds measures, lays out and draws the decor view,
        // then advances the looper by 50 ms, so animations driven by drawing make progress.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void firstStartDoneSavesTheChoicesAndOpensTheMainScreenThenALaterStartGoesStraightOn() {
        // On a first start, ConfigScreen is shown and does not finish.
        ConfigScreen settings = Robolectric.buildActivity(ConfigScreen.class).setup().get();
        assertFalse(settings.isFinishing());
        ((ToggleButton) settings.findViewById(R.id.wfr_tgTemperature_setting)).setChecked(true);
        // Done saves the toggle as the string "true", turns the current location on, starts the
        // main screen and finishes.
        settings.findViewById(R.id.wfr_tvDone).performClick();

        assertEquals(FirstActivityScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));

        // Once the choices are saved, ConfigScreen finishes at once and goes straight to the main
        // screen.
        ConfigScreen later = Robolectric.buildActivity(ConfigScreen.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(FirstActivityScreen.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenFillsThePagerWithTheCurrentAndSavedLocationsAndTheTitleFollowsThePage() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        Preference.addDataBase(app, address("Paris, France", 48.8566, 2.3522));
        FirstActivityScreen activity = startMainScreen();
        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        TextView title = activity.findViewById(R.id.wfr_tvTitle);
        View indicator = activity.findViewById(R.id.wfr_indicatorHome);

        // The IP lookup names the current place (the stand-in's home, London) as the first page.
        waitFor(() -> title.getText().toString().startsWith("London"));
        // [London, Paris, ad page] loops as 5 pages; page 1 is the first address.
        assertEquals(5, pager.getAdapter().getCount());
        // The pager opens on item 1, the first real page, not on the loop copy at item 0.
        assertEquals(1, pager.getCurrentItem());

        // Item 2 is Paris. The page indicator follows, and its currentPage field is read by
        // reflection.
        pager.setCurrentItem(2);
        waitFor(() -> title.getText().toString().equals("Paris, France"));
        assertEquals(2, (int) ReflectionHelpers.getField(indicator, "currentPage"));
    }

    @Test
    public void thePagerLoopsFromItsEndPagesToTheSameAddressInside() throws Exception {
        Preference.addDataBase(app, address("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(app, address("Oslo, Norway", 59.9139, 10.7522));
        FirstActivityScreen activity = startMainScreen();
        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        WeatherPagerAdapter adapter = (WeatherPagerAdapter) pager.getAdapter();
        // With saved places only, the opening page loads its weather by itself.
        waitFor(() -> adapter.getItem(1).getView() != null
                && !((TextView) adapter.getItem(1).getView().findViewById(R.id.wfr_tvTemperature)).getText().toString().isEmpty());
        // [Paris, Oslo, ad page]: page 0 repeats the last entry and page 4 the first.
        assertEquals(5, adapter.getCount());
        // Worked mapping for [Paris, Oslo, ad page]: item 0 gives 2 (ad page), item 2 gives 1
        // (Oslo) and item 4 gives 0 (Paris).
        assertEquals(2, adapter.getRealPosition(0));
        assertEquals(1, adapter.getRealPosition(2));
        assertEquals(0, adapter.getRealPosition(4));

        // Item 4, the copy of Paris, jumps to item 1 once the scroll settles; frames lets it
        // settle.
        pager.setCurrentItem(4);
        frames(activity);
        assertEquals(1, pager.getCurrentItem());
        // Item 0, the copy of the ad page, jumps to item 3.
        pager.setCurrentItem(0);
        frames(activity);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void drawerOpensFromTheToolbarAndGoesToTheLocationsListAndTheHomePage() throws Exception {
        Preference.addDataBase(app, address("Paris, France", 48.8566, 2.3522));
        FirstActivityScreen activity = startMainScreen();
        // Opens the drawer through the toolbar icon; frames runs the slide, so isDrawerOpen
        // reports true.
        tapNavigationButton(activity);
        frames(activity);
        assertTrue(MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START));

        // The locations row starts ListLocationScreen for result code 110.
        activity.findViewById(R.id.wfr_menu_locations).performClick();
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.weather.forecast.rain.snow.activities.ListLocationScreen", list.intent.getComponent().getClassName());
        assertEquals(110, list.requestCode);

        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        pager.setCurrentItem(2);
        // The home row returns the pager to item 1, the first real page.
        activity.findViewById(R.id.wfr_menu_home).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backClosesADetailThenTheDrawerThenShowsTheRateDialogAndFinishesWhenItEnds() throws Exception {
        FirstActivityScreen activity = startMainScreen();
        // Pushes a plain fragment onto the back stack, so back has a detail to close first.
        activity.showFragment(new Fragment(), true);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        tapNavigationButton(activity);
        frames(activity);
        assertTrue(MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        frames(activity);
        assertFalse(MenuLeftFragment.drawerLayout.isDrawerOpen(Gravity.START));

        // With no detail and the drawer closed, back shows the rate dialog instead of finishing.
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        assertFalse(activity.isFinishing());
        // The activity finishes only once the dialog is dismissed.
        rate.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDrawersLockSwitchAsksForTheOverlayPermissionThenTurnsTheLockScreenOnAndOff() throws Exception {
        // Without the overlay permission, the lock switch asks for it with request code 1102
        // instead of turning on.
        ShadowSettings.setCanDrawOverlays(false);
        FirstActivityScreen activity = startMainScreen();
        ImageView icon = activity.findViewById(R.id.wfr_iv_menu_lock);
        activity.findViewById(R.id.wfr_menu_lock_screen).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1102, ask.requestCode);

        // With the permission granted, the result saves KEY_LOCK_SCREEN, starts LockScreen and
        // swaps the icon to the closed lock.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(LockScreen.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.wfr_ic_lock_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second tap turns the lock off: the preference clears, LockScreen is stopped and the
        // icon shows the open lock.
        activity.findViewById(R.id.wfr_menu_lock_screen).performClick();
        idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(LockScreen.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.wfr_ic_lock_open_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reloadingTheOnlyPageShowsItsEntryAgain() throws Exception {
        // With no saved places and no current location, the pager has a single page, the ad page.
        FirstActivityScreen activity = startMainScreen();
        WeatherPagerAdapter adapter = (WeatherPagerAdapter) ((ViewPager) activity.findViewById(R.id.wfr_pager)).getAdapter();
        waitFor(() -> adapter.getItem(0).getView() != null);
        assertEquals(1, adapter.getCount());
        TextView title = activity.findViewById(R.id.wfr_tvTitle);
        // Clears the title, so the next assertion shows that reloadPage(0) sets it again.
        title.setText("");
        adapter.reloadPage(0);
        assertEquals(app.getString(R.string.wfr_txt_advertisement), title.getText().toString());
    }

    @Test
    public void anIpAnswerThatDoesNotParseLeavesTheMainScreenRunning() throws Exception {
        FirstActivityScreen activity = startMainScreen();
        // A latitude that is not a number must be handled by the IP callback without closing the
        // screen.
        activity.onSuccess(RequestType.CURRENT_LOCATION_IP, "{\"country_code\":\"GB\",\"latitude\":\"north\"}", "");
        idle();
        assertFalse(activity.isFinishing());
    }
}
