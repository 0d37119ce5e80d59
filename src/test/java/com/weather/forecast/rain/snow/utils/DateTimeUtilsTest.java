/*
 * Checks that times and dates come out in the location's zone, given as a millisecond offset from
 * a weather entity or as a zone ID, and not in the device zone.
 */
package com.weather.forecast.rain.snow.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.utility.SharedPreference;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // 2023-11-14 22:13:20 UTC
    private static final long TIME = 1700000000000L;

    @Test
    public void timesAreShownInTheLocationsZone() {
        // The entity's offset is in hours: 5.5 × 3600000 = 19800000 ms.
        int kolkata = DateTimeUtils.getOffsetMillis(Utils.parseWeatherEntity("{\"offset\":\"5.5\"}"));
        assertEquals(19800000, kolkata);
        // 22:13 UTC plus 5:30 passes midnight, giving 03:43 on Wednesday the 15th.
        assertEquals("03:43 Wed", DateTimeUtils.formatWithPattern(TIME, kolkata, "HH:mm EEE"));
        // Five hours behind UTC gives 17:13, still on the 14th.
        assertEquals("17:13", DateTimeUtils.formatWithPattern(TIME, -5 * 3600000, "HH:mm"));

        SharedPreference.setString(context, "DATE_FORMAT", "yyyy-MM-dd");
        assertEquals("2023-11-15", DateTimeUtils.formatDateTime(context, TIME, kolkata));
        // Tokyo, nine hours ahead, is already on the 15th, and New York, behind UTC, is still on
        // the 14th.
        assertEquals("2023-11-15", DateTimeUtils.formatDateInTimeZone(context, TIME, "Asia/Tokyo"));
        assertEquals("2023-11-14", DateTimeUtils.formatDateInTimeZone(context, TIME, "America/New_York"));
    }

    @Test
    public void theSystemDatePatternIsShownInTheLocationsZoneToo() {
        TimeZone device = TimeZone.getDefault();
        // In UTC the date is the 14th, so a result of the 15th can only come from the given offset
        // or zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Settings.System.putString(context.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
            assertEquals("2023-11-15", DateTimeUtils.formatDateTime(context, TIME, 19800000));
            assertEquals("2023-11-15", DateTimeUtils.formatDateInTimeZone(context, TIME, "Asia/Tokyo"));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(device);
        }
    }
}
