package com.weather.forecast.rain.snow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.Location.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import backend.WeatherServer;

/** The GPS path: a fix, its address (Geocoder, else the back end's reverse geocode), stored as the current address and broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressTest.ShadowFixedGeocoder.class)
public class LocationServiceTest {
    private final Context context = ServiceFixture.context();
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
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        Thread work = new Thread(() -> {
            service.get().onHandleWork(new Intent());
            new Handler(Looper.getMainLooper()).post(service::destroy);
        });
        work.start();
        assertTrue(ServiceFixture.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleIntent(fetch);
        assertTrue(ServiceFixture.idleUntil(() -> !work.isAlive()));
        boolean broadcast = false;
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
        assertEquals(139.69, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    @Test
    public void withoutAGeocoderAddressTheBackEndNamesThePlace() throws Exception {
        FetchAddressTest.ShadowFixedGeocoder.answer(null);
        Address current = locate();
        assertEquals("Tokyo, Japan", current.getFormatted_address());
        assertEquals(35.68, current.getGeometry().getLocation().getLat(), 1e-9);
    }
}
