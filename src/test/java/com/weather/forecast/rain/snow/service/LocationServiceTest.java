/*
 * Follows the GPS path from LocationService to a stored address, with the back-end server running
 * for every test. Each test starts with location permission granted, GPS enabled and a last known
 * fix at 35.68, 139.69, the coordinates asserted later. locate() runs the service's work on
 * another thread, waits until it asks for an address service, and runs that service on the same
 * intent. It then waits for the work to end, requires the location broadcast, and reads the stored
 * current address. The tests cover a geocoder answer and the back-end fallback. They also cover
 * coordinate text under a comma-decimal locale and the main screen's location button.
 */
package com.weather.forecast.rain.snow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.utils.PlaceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import backend.WeatherServer;

/** The GPS path: a fix, its address (Geocoder, else the back end's reverse geocode), stored as the current address and broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressTest.ShadowFixedGeocoder.class)
public class LocationServiceTest {
    private final Context context = ServiceFixture.context();
    /**
     * Cast so the Robolectric shadow can report started services, broadcasts and granted
     * permissions.
     */
    private final Application app = (Application) context;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = ServiceFixture.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = context.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, FetchAddressTest.fix(35.68, 139.69));
    }

    @After
    public void tearDown() {
        ServiceFixture.stopServer(server);
    }

    /** Runs the service's work as the system would (destroying it when the work returns), starting the address service it asks for. */
    private Address locate() throws Exception {
        // Only created here; destroy is posted once the work finishes.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // The work runs on its own thread so this thread stays free to run the address service it
        // requests; the work thread is then awaited.
        Thread work = new Thread(() -> {
            service.get().onHandleWork(new Intent());
            // Posted to the main looper so the destroy happens on the main thread, after
            // onHandleWork has returned.
            new Handler(Looper.getMainLooper()).post(service::destroy);
        });
        work.start();
        assertTrue(ServiceFixture.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Intent fetch = shadowOf(app).getNextStartedService();
        // Handled by hand with the intent exactly as the service sent it, so its receiver gets the
        // answer.
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleIntent(fetch);
        assertTrue(ServiceFixture.idleUntil(() -> !work.isAlive()));
        boolean broadcast = false;
        // Passes if any broadcast so far has the location action; earlier broadcasts in the same
        // test also count.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "com.droidteam.weather.location.service".equals(intent.getAction());
        }
        assertTrue(broadcast);
        return ApplicationModules.getCurrentAddress(context);
    }

    @Test
    public void geocoderAddressBecomesTheCurrentAddress() throws Exception {
        FetchAddressTest.ShadowFixedGeocoder.answer("Shinjuku, Tokyo, Japan");
        Address current = locate();
        assertEquals("Shinjuku, Tokyo, Japan", current.getFormatted_address());
        // A tolerance is used because the coordinates are doubles; 139.69 comes from the fix.
        assertEquals(139.69, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    @Test
    public void withoutAGeocoderAddressTheBackEndNamesThePlace() throws Exception {
        FetchAddressTest.ShadowFixedGeocoder.answer(null);
        Address current = locate();
        // With the geocoder empty, the name must come from the local server's reverse geocode.
        assertEquals("Tokyo, Japan", current.getFormatted_address());
        assertEquals(35.68, current.getGeometry().getLocation().getLat(), 1e-9);
    }

    @Test
    public void aPlaceNamedUnderACommaDecimalLocaleIsCachedWithDotCoordinates() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so default-locale formatting would give
        // "35,68"; the cache must still be keyed and stored as "35.68". The previous locale is
        // restored in finally because the default is JVM-wide.
        Locale.setDefault(Locale.GERMANY);
        try {
            FetchAddressTest.ShadowFixedGeocoder.answer(null);
            locate();
            // Polled because the cache entry may be written after locate() returns.
            assertTrue(ServiceFixture.idleUntil(() -> PlaceUtils.getCachedGeoPlace(context, "35.68", "139.69") != null));
            assertEquals("35.68", PlaceUtils.getCachedGeoPlace(context, "35.68", "139.69").latitude);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theToolbarButtonAsksForGpsThenLocatesAndTheMainScreenShowsThePlace() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        FirstActivityScreen activity = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        TextView title = activity.findViewById(R.id.wfr_tvTitle);
        LocationManager manager = context.getSystemService(LocationManager.class);
        // With GPS off, the button must show the GPS-settings dialog instead of locating.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.wfr_ivLocation).performClick();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.wfr_msg_gps_settings),
                ((TextView) gps.findViewById(android.R.id.message)).getText().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so that the positive button's settings activity is recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Earlier jobs are cleared so the count below counts only the job this click schedules.
        jobs.cancelAll();
        activity.findViewById(R.id.wfr_ivLocation).performClick();
        assertEquals(1, jobs.getAllPendingJobs().size());
        FetchAddressTest.ShadowFixedGeocoder.answer("Shinjuku, Tokyo, Japan");
        // Runs the service's work as that job would, with a new geocoder answer.
        locate();
        // The title updates asynchronously after the broadcast, so it is polled rather than read
        // once.
        assertTrue(ServiceFixture.idleUntil(() -> title.getText().toString().equals("Shinjuku, Tokyo, Japan")));
    }
}
