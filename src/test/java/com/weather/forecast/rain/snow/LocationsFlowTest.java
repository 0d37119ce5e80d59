/*
 * Integration tests of the main screen's location flows against a local WeatherServer that answers
 * weather, IP and radar requests. setUp marks all weather for refresh and saves Paris and Oslo, so
 * the pager holds those two places plus any current place. The run helper checks which screen the
 * main screen started and with what request code, then builds that screen from the captured
 * intent. It keeps the capture in started, so a test can later hand the child screen's result back
 * through receiveResult.
 */
package com.weather.forecast.rain.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.rain.snow.activities.ListLocationScreen;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.fragments.MapWeatherFragment;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.radar.MapWeatherScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapters.WeatherPagerAdapter;
import backend.WeatherServer;

/** From the main screen: add a place through the locations list; the radar of a page, embedded and opened, and back. */
@RunWith(RobolectricTestRunner.class)
public class LocationsFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    /**
     * The last screen started for a result, kept so that its intent can be passed back with
     * receiveResult.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0, "London").start();
        for (String property : new String[]{"weather.api.url", "weather.ip.url", "weather.radar.url"})
            System.setProperty(property, server.url());
        TestState.reset();
        PreferenceHelper.saveKeyWeatherDataCurAllChange(app, ApplicationModules.IS_NEED_UPDATE_ALL);
        // The radar test expects Oslo, the second saved place, at pager item 2.
        Preference.addDataBase(app, address("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(app, address("Oslo, Norway", 59.9139, 10.7522));
    }

    @After
    public void tearDown() {
        server.stop();
        for (String property : new String[]{"weather.api.url", "weather.ip.url", "weather.radar.url"})
            System.clearProperty(property);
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
     * Polls up to 200 times, advancing the main looper's clock by 50 ms and sleeping 50 ms each
     * round, so about 10 s in all. It fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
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

    /** Runs the screen the main screen started and hands its result back. */
    private <T extends Activity> T run(FirstActivityScreen main, Class<T> screen, int requestCode) {
        // If nothing was started for a result since the last read, started is null and the next
        // line throws.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The child screen is built from the captured intent, so it sees the extras the main
        // screen put in.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    @Test
    public void aPlaceFoundByTheBackEndIsAddedAndShown() throws Exception {
        FirstActivityScreen main = startMainScreen();
        main.openListLocation();
        // Request code 110 is the one the main screen uses for the locations list.
        ListLocationScreen list = run(main, ListLocationScreen.class, 110);
        ((EditText) list.findViewById(R.id.loc_et_search)).setText("Tokyo");
        list.findViewById(R.id.loc_iv_search).performClick();
        ListView results = list.findViewById(R.id.loc_lv_search_result);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Clicks the first search result; the row view is built through the adapter, not taken
        // from the screen.
        results.getAdapter().getView(0, null, results).findViewById(R.id.wfr_ll_item_search).performClick();
        // Passes the list screen's result back to the main screen, as Android would when the
        // screen returns.
        shadowOf(main).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ViewPager pager = main.findViewById(R.id.wfr_pager);
        // getRealPosition maps the looping pager item to an index in the stored address list, so
        // the shown page can be compared with the saved address.
        int shown = ((WeatherPagerAdapter) pager.getAdapter()).getRealPosition(pager.getCurrentItem());
        assertEquals("Tokyo, Japan", ApplicationModules.getAddressList(app).get(shown).getFormatted_address());
    }

    @Test
    public void theRadarOfAPageShowsItsPlaceAndBackStaysOnThePage() throws Exception {
        FirstActivityScreen main = startMainScreen();
        ViewPager pager = main.findViewById(R.id.wfr_pager);
        pager.setCurrentItem(2);
        main.openMap();
        MapWeatherScreen map = run(main, MapWeatherScreen.class, 888);
        // The radar page URL carries Oslo's coordinates as query parameters.
        assertTrue(shadowOf((WebView) map.findViewById(R.id.map_webview)).getLastLoadedUrl().contains("?lat=59.9139&lon=10.7522&"));
        map.onBackPressed();
        // Back returns a result that must leave the pager on the page the radar was opened from.
        shadowOf(main).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Oslo, Norway", ((TextView) main.findViewById(R.id.wfr_tvTitle)).getText().toString());
    }

    @Test
    public void theRadarEmbeddedInAPageShowsItsPlaceAndATapOpensTheRadarScreen() throws Exception {
        // The current place (the stand-in's IP answer, London) is page 1, loaded once located.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        FirstActivityScreen main = startMainScreen();
        ViewPager pager = main.findViewById(R.id.wfr_pager);
        // The adapter's private fragments array holds the created pages by pager item. It is read
        // by reflection because the embedded map lives in page 1's child fragment manager.
        SparseArray<?> pages = ReflectionHelpers.getField(pager.getAdapter(), "fragments");
        waitFor(() -> pages.get(1) != null && ((Fragment) pages.get(1)).isAdded()
                && ((Fragment) pages.get(1)).getChildFragmentManager().findFragmentById(R.id.map_container) instanceof MapWeatherFragment);
        View embedded = ((Fragment) pages.get(1)).getChildFragmentManager().findFragmentById(R.id.map_container).requireView();
        // London's coordinates in the embedded radar URL show that the page follows the IP answer.
        assertTrue(shadowOf((WebView) embedded.findViewById(R.id.map_webview_embedded)).getLastLoadedUrl().contains("?lat=51.5074&lon=-0.1278&"));
        // The IP path stored the current place and seeded that country's local cities.
        assertEquals("London,United Kingdom", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // The local cities are filled in the background, so this waits instead of asserting at
        // once.
        waitFor(() -> !ApplicationModules.getInstance().getLocalCities(app).isEmpty());
        // The cover view over the embedded map takes the tap and starts the full radar screen,
        // with request code 888 and the place's name as an extra.
        embedded.findViewById(R.id.map_view_cover).performClick();
        assertEquals("London,United Kingdom", run(main, MapWeatherScreen.class, 888).getIntent().getStringExtra("ADDRESS_NAME"));
    }
}
