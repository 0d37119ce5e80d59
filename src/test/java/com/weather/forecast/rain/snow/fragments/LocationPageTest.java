/*
 * Drives the main screen's first page, a HomeWeatherFragment, against a WeatherServer whose home
 * place is Paris, with the current location on so Paris becomes page 1. openPage() builds
 * FirstActivityScreen and waits until the temperature is filled in, and page() finds the current
 * fragment through the pager's adapter. cached() reads the entity the app stored under KEY, so
 * expected values come from the same data the page shows. cache() rewrites that entry with a
 * chosen update time and temperature to test freshness. Detail lists open in
 * wfr_fragment_container, found via shownDetail(), and every wait goes through await().
 */
package com.weather.forecast.rain.snow.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import adapters.WeatherPagerAdapter;
import backend.WeatherServer;
import json.GsonHelper;

/** A location page of the main screen, its details and its links, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationPageTest {
    /**
     * Paris coordinates; KEY must equal the key the app derives for this page so cached() and
     * cache() reach its entry.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    private static final String KEY = Utils.getLocationKey(LAT, LNG);
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private FirstActivityScreen activity;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        // The current location is on: the IP lookup finds the stand-in's home place, Paris, for page 1.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // As in the saved-locations test, flagging all data for update makes the address list read
        // at start-up reflect the setting just saved.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.api.url");
        System.clearProperty("weather.ip.url");
    }

    /** Volley, the tasks and Rx deliver on the main looper: idle it while waiting, for at most ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds with a 25 ms sleep come to about ten seconds of real time; the loop ends as
        // soon as the condition holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails the test instead of letting it
        // continue silently.
        assertTrue("not in time", done.getAsBoolean());
    }

    /** Starts the main screen and waits until the Paris page shows its weather. */
    private HomeWeatherFragment openPage() throws InterruptedException {
        activity = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        // The fragment and its view may not exist until the pager fills in; a non-empty
        // temperature means the forecast arrived and was bound.
        await(() -> page() != null && page().getView() != null && !text(R.id.wfr_tvTemperature).isEmpty());
        return page();
    }

    private HomeWeatherFragment page() {
        ViewPager pager = activity.findViewById(R.id.wfr_pager);
        // Null before the pager has an adapter, which the await conditions treat as not ready yet.
        if (pager == null || pager.getAdapter() == null) return null;
        Fragment fragment = ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Any other fragment type at the current index gives null as well.
        return fragment instanceof HomeWeatherFragment ? (HomeWeatherFragment) fragment : null;
    }

    private String text(int id) {
        // Throws if the page or its view is missing, so callers use it only after openPage() has
        // returned.
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private WeatherEntity cached() {
        return ApplicationModules.getInstance().getWeatherData(context, KEY);
    }

    private static long celsius(double fahrenheit) {
        // Matches the page's whole-degree display; the cache test relies on 212 °F showing as
        // "100".
        return Math.round(Utils.convertFahrenheitToCelsius(fahrenheit));
    }

    /** Stores an entity under the page's key as last updated at the given time, its temperature changed when given. */
    private void cache(WeatherEntity entity, long updatedTime, Double temperature) {
        // Set on the entity before serializing, so the stored JSON carries the chosen time.
        entity.setUpdatedTime(updatedTime);
        // Round-trips through GsonHelper into a JsonObject, so one field of currently can be
        // overwritten without touching the model.
        JsonObject json = JsonParser.parseString(new GsonHelper().toJson(entity)).getAsJsonObject();
        // A null temperature leaves the fetched value in place.
        if (temperature != null) json.getAsJsonObject("currently").addProperty("temperature", temperature);
        // Written straight to storage; the page sees it only when it next reads the cache, as
        // setAddress does below.
        PreferenceHelper.saveWeatherData(context, KEY, json.toString());
    }

    private Fragment shownDetail() {
        // Null when no detail is shown, which the back-press waits rely on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.wfr_fragment_container);
    }

    @Test
    public void pageShowsTheForecastInTheDefaultUnitsWithItsStripsAndCharts() throws Exception {
        HomeWeatherFragment page = openPage();
        Currently now = cached().getCurrently();
        DataDay today = cached().getDaily().getData().get(0);

        // Celsius is the default; stored temperatures are Fahrenheit, so expected values go
        // through the same conversion and rounding.
        assertEquals(celsius(now.getTemperature()) + "", text(R.id.wfr_tvTemperature));
        assertEquals("C", text(R.id.wfr_tvTypeTemperature));
        assertEquals(celsius(today.getTemperatureMax()) + "", text(R.id.wfr_tvMaxTemperature));
        // Wind is shown in km/h by default, converted from the stored speed.
        assertEquals(Math.round(Utils.convertToKmh(now.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_km), text(R.id.wfr_tv_wind_speed));
        assertTrue(text(R.id.wfr_tv_rain_probability).endsWith("%"));
        assertEquals(Math.round(now.getPressure()) + " " + context.getString(R.string.wfr_unit_mbar), text(R.id.wfr_tvPressure));
        assertTrue(text(R.id.wfr_tvPrecipitation).endsWith(context.getString(R.string.wfr_unit_mm)));
        assertEquals(Utils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), context), text(R.id.wfr_tv_moon_phases));
        // The UV index is truncated, not rounded, and followed by " (" and a level text.
        assertTrue(text(R.id.wfr_tv_uv_index).startsWith((int) now.getUvIndex() + " ("));
        assertFalse(text(R.id.wfr_tvSunrise).isEmpty());
        assertFalse(text(R.id.wfr_tvSunset).isEmpty());

        View root = page.getView();
        // The hourly strip has 24 items; the daily strip and daily chart have 7 each.
        assertEquals(24, ((RecyclerView) root.findViewById(R.id.wfr_rvHour)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.wfr_rvDay)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.wfr_rvChartDaily)).getAdapter().getItemCount());
        LineChart chart = root.findViewById(R.id.wfr_line_chart_hourly);
        // The hourly chart gets its data later than the page's text, so it is awaited separately.
        await(() -> chart.getData() != null);
        assertEquals(24, chart.getData().getDataSetByIndex(0).getEntries().size());
    }

    @Test
    public void eachUnitSettingIsShownInItsUnit() throws Exception {
        // Stored as the string "true", the same form ConfigScreen saves.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        openPage();
        Currently now = cached().getCurrently();

        // In Fahrenheit the stored temperature is shown rounded with no conversion.
        assertEquals(Math.round(now.getTemperature()) + "", text(R.id.wfr_tvTemperature));
        assertEquals("F", text(R.id.wfr_tvTypeTemperature));
        assertEquals(Math.round(Utils.convertToMs(now.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_ms), text(R.id.wfr_tv_wind_speed));
        assertEquals(Math.round(Utils.convertMbarToInHg(now.getPressure())) + " " + context.getString(R.string.wfr_unit_inHg), text(R.id.wfr_tvPressure));
        assertTrue(text(R.id.wfr_tvPrecipitation).endsWith(" " + context.getString(R.string.wfr_unit_in)));
    }

    @Test
    public void aFreshCacheIsShownAndAStaleOneIsFetchedAgain() throws Exception {
        HomeWeatherFragment page = openPage();
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(LAT, LNG)));
        // An entry one minute old with 212 °F must be shown from cache as "100", so a minute
        // counts as fresh.
        cache(cached(), System.currentTimeMillis() - 60_000, 212.0);
        page.setAddress(paris, false);
        await(() -> text(R.id.wfr_tvTemperature).equals("100"));

        // At thirty minutes the entry must be refetched: the text leaves "100" and the updated
        // time falls within the last minute. The freshness cutoff therefore lies between one and
        // thirty minutes.
        cache(cached(), System.currentTimeMillis() - 30 * 60_000, 212.0);
        page.setAddress(paris, false);
        await(() -> !text(R.id.wfr_tvTemperature).equals("100"));
        assertTrue(System.currentTimeMillis() - cached().getUpdatedTime() < 60_000);
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        HomeWeatherFragment page = openPage();
        // Fifteen minutes old; the wait requires a new stamp more than a minute later, which only
        // a real fetch gives.
        long before = System.currentTimeMillis() - 15 * 60_000;
        cache(cached(), before, null);
        page.onRefresh();
        await(() -> cached().getUpdatedTime() > before + 60_000);
        // The spinner must be off once the refresh finishes.
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.wfr_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void withNoNetworkARefreshShowsTheErrorAndKeepsThePage() throws Exception {
        HomeWeatherFragment page = openPage();
        String temperature = text(R.id.wfr_tvTemperature);
        cache(cached(), System.currentTimeMillis() - 15 * 60_000, null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        page.onRefresh();
        await(() -> context.getString(R.string.wfr_network_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh leaves the previous temperature on the page.
        assertEquals(temperature, text(R.id.wfr_tvTemperature));
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.wfr_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void moreHoursAndMoreDaysOpenTheirListsAndBackReturns() throws Exception {
        HomeWeatherFragment page = openPage();
        page.getView().findViewById(R.id.wfr_llMoreHour).performClick();
        // The detail fragment is added to the activity's container; both the fragment and its view
        // are awaited.
        await(() -> shownDetail() instanceof HourlyDetailFragment && shownDetail().getView() != null);
        ListView hours = shownDetail().getView().findViewById(R.id.wfr_lvHour);
        assertEquals(24, hours.getAdapter().getCount());
        // The list covers the page it opens over, so the page does not show through its rows.
        assertEquals(PixelFormat.OPAQUE, shownDetail().getView().getBackground().getOpacity());

        activity.onBackPressed();
        // Back pops the detail fragment, leaving the container empty.
        await(() -> shownDetail() == null);

        page.getView().findViewById(R.id.wfr_llMoreDay).performClick();
        await(() -> shownDetail() instanceof DailyWeatherFragment && shownDetail().getView() != null);
        ListView days = shownDetail().getView().findViewById(R.id.wfr_lvDay);
        assertEquals(7, days.getAdapter().getCount());
        // The daily list must be opaque too, like the hourly one.
        assertEquals(PixelFormat.OPAQUE, shownDetail().getView().getBackground().getOpacity());
        activity.onBackPressed();
        await(() -> shownDetail() == null);
    }

    @Test
    public void aDayTapShowsThatDaysHoursFetchedByTime() throws Exception {
        HomeWeatherFragment page = openPage();
        RecyclerView days = page.getView().findViewById(R.id.wfr_rvDay);
        // Row 2's holder exists only after the strip has been laid out, so it is awaited.
        await(() -> days.findViewHolderForAdapterPosition(2) != null);
        days.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wfr_rl_day_of_week).performClick();

        await(() -> shownDetail() instanceof HourlyWeatherFragment && shownDetail().getView() != null
                && ((ListView) shownDetail().getView().findViewById(R.id.wfr_lvHour)).getAdapter() != null);
        ListView hours = shownDetail().getView().findViewById(R.id.wfr_lvHour);
        assertEquals(24, hours.getAdapter().getCount());
        DataDay day = cached().getDaily().getData().get(2);
        Calendar dayStart = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        dayStart.setTimeInMillis(day.getTime() * 1000L);
        Calendar firstHour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        firstHour.setTimeInMillis(((DataHour) hours.getAdapter().getItem(0)).getTime() * 1000L);
        // Times are Unix seconds, hence × 1000; the first hour listed must fall on the same day in
        // Paris as daily entry 2.
        assertEquals(dayStart.get(Calendar.DAY_OF_YEAR), firstHour.get(Calendar.DAY_OF_YEAR));

        activity.onBackPressed();
        await(() -> shownDetail() == null);
    }

    @Test
    public void theDetailPopupsShowTheirValues() throws Exception {
        HomeWeatherFragment page = openPage();
        page.getView().findViewById(R.id.wfr_tv_detail_currently).performClick();
        // The latest dialog is the current-conditions popup opened by the click.
        Dialog current = ShadowDialog.getLatestDialog();
        assertTrue(current.isShowing());
        assertEquals(text(R.id.wfr_tvTemperature), ((TextView) current.findViewById(R.id.wfr_tvTemperature)).getText().toString());
        // Compared with endsWith because the popup puts other text before the value.
        assertTrue(((TextView) current.findViewById(R.id.wfr_tv_rain_probability)).getText().toString().endsWith(text(R.id.wfr_tv_rain_probability)));
        assertEquals(text(R.id.wfr_tv_wind_speed), ((TextView) current.findViewById(R.id.wfr_tv_wind_speed)).getText().toString());
        current.findViewById(R.id.wfr_iv_close_dialog).performClick();
        assertFalse(current.isShowing());

        page.getView().findViewById(R.id.wfr_tv_detail_weather_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The details popup must be a separate dialog instance.
        assertNotEquals(current, details);
        assertEquals(text(R.id.wfr_tvPressure), ((TextView) details.findViewById(R.id.wfr_tvPressure)).getText().toString());

        page.getView().findViewById(R.id.wfr_llMoreDay).performClick();
        await(() -> shownDetail() instanceof DailyWeatherFragment && shownDetail().getView() != null);
        ListView days = shownDetail().getView().findViewById(R.id.wfr_lvDay);
        // getView builds a row outside any layout; clicking its detail view opens the day popup.
        View row = days.getAdapter().getView(0, null, days);
        row.findViewById(R.id.wfr_tv_detail_weather_item).performClick();
        Dialog day = ShadowDialog.getLatestDialog();
        assertTrue(day.isShowing());
        assertEquals(celsius(cached().getDaily().getData().get(0).getTemperatureMax()) + "",
                ((TextView) day.findViewById(R.id.wfr_tvMaxTemperature)).getText().toString());

        // One popup shows a day and then an hour: the hour's temperature is shown again.
        WeatherDetailDialog popup = new WeatherDetailDialog();
        // The same instance is used twice: first with a day and no hour, then with an hour and no
        // day.
        popup.showHourlyDetailPopup(activity, cached().getDaily().getData().get(0), null, 0, "UTC", "0");
        popup.showHourlyDetailPopup(activity, null, cached().getHourly().getData().get(0), 0, "UTC", "0");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.wfr_tvTemperature).getVisibility());
    }

    @Test
    public void shareRateAndPrivacyStartTheirIntents() throws Exception {
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.twitter.android";
        share.activityInfo.name = "com.twitter.android.Composer";
        // Registers an activity for plain-text ACTION_SEND; the chooser's inner intent is expected
        // to be bound to that package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        Uri privacy = Uri.parse("https://privacy-policy.example/");
        // An activity for ACTION_VIEW of the privacy URI, so the link has something to resolve to.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, privacy), browser);
        HomeWeatherFragment page = openPage();
        // Drops starts made during start-up, so the next read returns the intent from the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        page.getView().findViewById(R.id.wfr_iv_share_home).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing wraps the send intent in a chooser, and the inner intent sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.twitter.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        page.getView().findViewById(R.id.wfr_iv_rate_home).performClick();
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Rate opens a market details URI naming this app's own package.
        assertEquals("market://details?id=com.weather.forecast.rain.snow", rate.getDataString());

        page.getView().findViewById(R.id.ll_privacy_policy).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        // The privacy link opens exactly the URI registered above.
        assertEquals(privacy, open.getData());
    }
}
