/*
 * Drives FetchAddressIntentService against a shadow Geocoder whose answer each test sets. fetch()
 * builds the service intent with a location and a ResultReceiver that records "code text". It then
 * runs onHandleIntent on the calling thread and returns what was recorded. The test shows that a
 * point already answered once is served again after the geocoder goes empty. A new point with no
 * answer yields code 1 and "No address found".
 */
package com.weather.forecast.rain.snow.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** FetchAddressIntentService: the Geocoder's address (line 0 included), cached for the same point; otherwise code 1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressTest.ShadowFixedGeocoder.class)
public class FetchAddressTest {
    /** A Geocoder that answers the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class ShadowFixedGeocoder {
        /**
         * Static and shared with every test that installs this shadow, including
         * LocationServiceTest; answer() resets it, so each test must set it before use.
         */
        static final List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reported as present so the service goes on to ask getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // A copy is returned so the service can't change the shared list. The max argument is
            // ignored; the list holds at most the one address set by answer().
            return new ArrayList<>(answer);
        }

        static void answer(String line) {
            // Cleared first so answers never pile up; a null line leaves the list empty, which the
            // service sees as no address.
            answer.clear();
            if (line == null) return;
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            answer.add(address);
        }
    }

    /**
     * Also used by LocationServiceTest. The time is set to now so the fix is current.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private String fetch(Context context, Location location) {
        // A one-element array lets the anonymous receiver write a result the enclosing method can
        // read.
        String[] result = new String[1];
        Intent intent = new Intent(context, FetchAddressIntentService.class)
                .putExtra("com.weather.forecast.rain.snow.LOCATION_DATA_EXTRA", location)
                .putExtra("com.weather.forecast.rain.snow.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        result[0] = code + " " + data.getString("com.weather.forecast.rain.snow.RESULT_DATA_KEY");
                    }
                });
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleIntent(intent);
        // Stays null if the service never sent a result.
        return result[0];
    }

    @Test
    public void geocoderAddressIsSentAndCachedForThePoint() {
        Context context = ServiceFixture.context();
        ShadowFixedGeocoder.answer("Shibuya, Tokyo, Japan");
        assertEquals("0 Shibuya, Tokyo, Japan", fetch(context, fix(35.66, 139.70)));
        ShadowFixedGeocoder.answer(null);
        // Same point, empty geocoder: the earlier address must still come back, so it was cached
        // for that point.
        assertEquals("0 Shibuya, Tokyo, Japan", fetch(context, fix(35.66, 139.70)));
        // A different point with an empty geocoder has nothing cached, so code 1.
        assertEquals("1 No address found", fetch(context, fix(-33.87, 151.21)));
    }
}
