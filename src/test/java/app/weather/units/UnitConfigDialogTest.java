/*
 * Drives the main screen against a local WeatherServer with the current location turned on. The
 * test opens the units dialog from the drawer, changes every unit, and checks the visible page and
 * the restart of the ongoing notification. After a second change it checks an open hourly detail
 * screen. setUp points both the API and IP URLs at the server and marks all weather for an update,
 * so the first page loads fresh data. await, page and text are the polling and lookup helpers that
 * the single test uses throughout.
 */
package app.weather.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.fragments.HomeWeatherFragment;
import com.weather.forecast.rain.snow.fragments.HourlyDetailFragment;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.service.NotificationService;
import com.weather.forecast.rain.snow.utils.DatePatterns;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import adapters.WeatherPagerAdapter;
import backend.WeatherServer;

/** The units dialog from the drawer: Done saves each choice and the open page and detail screen follow it. */
@RunWith(RobolectricTestRunner.class)
public class UnitConfigDialogTest {
    /**
     * Coordinates used to look up the stored weather of the current location's page through
     * Utils.getLocationKey.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private FirstActivityScreen activity;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        // Weather and IP requests both go to the same local server.
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        // The current location is on: the IP lookup finds the stand-in's home place, Paris, for page 1.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // With the ongoing notification on, saving the units starts NotificationService again, and
        // the test checks for that after Done.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        // Marks all stored weather as needing an update, so the first page fetches from the server
        // and does not reuse earlier data.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.api.url");
        System.clearProperty("weather.ip.url");
    }

    /**
     * Polls up to 400 times, running due main-looper tasks and then sleeping 25 ms, so it waits
     * about 10 s at most. Responses posted to the main thread get delivered in between. It fails
     * with "not in time" if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("not in time", done.getAsBoolean());
    }

    /**
     * Returns null while the pager or its adapter is not set up yet, or while the current item is
     * not a HomeWeatherFragment. This lets await conditions call it before the screen is ready.
     */
    private HomeWeatherFragment page() {
        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        if (pager == null || pager.getAdapter() == null) return null;
        Fragment fragment = ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return fragment instanceof HomeWeatherFragment ? (HomeWeatherFragment) fragment : null;
    }

    /**
     * Callers must first await a page that has a view; otherwise page() or getView() is null and
     * this throws.
     */
    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private UnitConfigDialog openUnits() throws InterruptedException {
        activity.findViewById(R.id.wfr_menu_units).performClick();
        // Clicking the drawer row adds the dialog fragment under the tag UnitConfigDialog; await
        // waits until that transaction has run.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("UnitConfigDialog") != null);
        return (UnitConfigDialog) activity.getSupportFragmentManager().findFragmentByTag("UnitConfigDialog");
    }

    /** Taps a row of the dialog, then the given entry of the list it opens. */
    private static void choose(Dialog units, int row, int entry) {
        units.findViewById(row).performClick();
        // Tapping the row opens an AlertDialog list, and the latest shown dialog is that list, so
        // the entry is clicked by its position.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(entry);
    }

    @Test
    public void doneSavesEachUnitAndTheOpenPageAndDetailScreenFollow() throws Exception {
        activity = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        // Waits until the current page has a view and a filled temperature, which means the
        // server's weather has arrived.
        await(() -> page() != null && page().getView() != null && !text(R.id.wfr_tvTemperature).isEmpty());
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, Utils.getLocationKey(LAT, LNG));
        Currently now = weather.getCurrently();
        // The units start in Celsius before the dialog is used.
        assertEquals("C", text(R.id.wfr_tvTypeTemperature));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // The empty loop above drains the services started during start-up. The next started
        // service read after Done is therefore the one that the unit change causes.
        Dialog units = openUnits().getDialog();
        ((ToggleButton) units.findViewById(R.id.wfr_tg_temperature)).setChecked(true);
        ((ToggleButton) units.findViewById(R.id.wfr_tg_time_format)).setChecked(true);
        // The sunrise and date checks below depend on these choices: the 12-hour time toggle and
        // the yyyy-MM-dd pattern.
        int pattern = Arrays.asList(DatePatterns.PATTERNS).indexOf("yyyy-MM-dd");
        choose(units, R.id.wfr_rl_date_format, pattern + 1);
        choose(units, R.id.wfr_rl_distance_format, 4);       // ft/s
        choose(units, R.id.wfr_rl_pressure_format, 1);       // inHg
        choose(units, R.id.wfr_rl_precipitation_format, 1);  // in
        // Done saves every choice; the dialog fragment must be gone before the page is read again.
        units.findViewById(R.id.wfr_btn_done).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("UnitConfigDialog") == null);
        // The ongoing notification is drawn again, in the new units.
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        assertEquals("F", text(R.id.wfr_tvTypeTemperature));
        // While °F is chosen, the shown number is the stored temperature only rounded, with no
        // conversion.
        assertEquals(Math.round(now.getTemperature()) + "", text(R.id.wfr_tvTemperature));
        // Wind speed and pressure are converted from the stored values and rounded, then followed
        // by a space and the unit's string resource.
        assertEquals(Math.round(Utils.convertToFts(now.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_fts), text(R.id.wfr_tv_wind_speed));
        assertEquals(Math.round(Utils.convertMbarToInHg(now.getPressure())) + " " + context.getString(R.string.wfr_unit_inHg), text(R.id.wfr_tvPressure));
        assertTrue(text(R.id.wfr_tvPrecipitation).endsWith(" " + context.getString(R.string.wfr_unit_in)));
        // The time-format toggle gives 12-hour times such as 06:45 AM.
        assertTrue(text(R.id.wfr_tvSunrise), text(R.id.wfr_tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        // The current location's page shows its date in the phone's own zone, not the place's.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The weather time is in seconds, hence the multiply by 1000L. The formatter uses the
        // device's default time zone.
        assertTrue(text(R.id.wfr_tvDate), text(R.id.wfr_tvDate).contains(day.format(new Date(now.getTime() * 1000L))));

        // A detail screen follows the next change, back to °C (its row is tapped directly: the drawer is locked over a detail).
        page().getView().findViewById(R.id.wfr_llMoreHour).performClick();
        // Tapping the hourly row puts an HourlyDetailFragment into the container; its list is read
        // only after that.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.wfr_fragment_container) instanceof HourlyDetailFragment);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.wfr_fragment_container);
        ListView hours = detail.getView().findViewById(R.id.wfr_lvHour);
        // The first hourly entry is read from the adapter, so the expected text comes from the
        // same data the row shows.
        DataHour first = (DataHour) hours.getAdapter().getItem(0);
        assertEquals(Math.round(first.getTemperature()) + "", rowText(hours, R.id.wfr_tvTemperature));
        units = openUnits().getDialog();
        ((ToggleButton) units.findViewById(R.id.wfr_tg_temperature)).setChecked(false);
        units.findViewById(R.id.wfr_btn_done).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("UnitConfigDialog") == null);
        // The list is read again from the same detail fragment, which must follow the change
        // without being reopened.
        hours = detail.getView().findViewById(R.id.wfr_lvHour);
        // Back in °C, the row shows the stored value converted from Fahrenheit and rounded.
        assertEquals(Math.round(Utils.convertFahrenheitToCelsius(first.getTemperature())) + "", rowText(hours, R.id.wfr_tvTemperature));
        // The rows keep the day's moon phase.
        String moon = Utils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context);
        assertTrue(rowText(hours, R.id.wfr_tv_moon_phases).endsWith(moon));
    }

    /**
     * Builds row 0 through getView with no recycled view, so the text reflects the adapter's
     * current unit settings and not a view already on screen.
     */
    private static String rowText(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}
