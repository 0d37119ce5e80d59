/*
 * Exercises ApplicationModules' weather cache. Entries are stored per Utils.getLocationKey key,
 * and a JSON map from key to save time, plus a last-sweep timestamp, drives pruning. The first
 * test seeds Oslo as nine days old with a sweep also nine days old, saves Lima, and expects the
 * sweep to keep only Lima. It also checks that the hourly cache is emptied on request. The second
 * seeds the old single WEATHER_DATA blob and expects each location to become readable, Lima only
 * after a background conversion.
 */
package com.weather.forecast.rain.snow.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the long literal keeps products such as 9 * DAY in long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationModules modules = ApplicationModules.getInstance();

    private void saveAndWait(String key, WeatherEntity entity) throws Exception {
        modules.saveWeatherData(context, key, entity);
        // Polls up to 500 × 10 ms, about five seconds, until the key map lists the key, idling the
        // main looper so a posted completion can run.
        for (int i = 0; i < 500 && !PreferenceHelper.getKeyMapWeatherData(context).contains(key); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void forecastsAreCachedByLocationKeyAndOldOnesPruned() throws Exception {
        String oslo = Utils.getLocationKey(59.9139, 10.7522);
        String lima = Utils.getLocationKey(-12.0464, -77.0428);
        long now = System.currentTimeMillis();
        // Oslo was cached nine days ago, and the last sweep was nine days ago too.
        PreferenceHelper.saveWeatherData(context, oslo, "{\"timezone\":\"Europe/Oslo\",\"offset\":\"1\"}");
        // The map holds each key's save time in milliseconds; here Oslo's is 9 × 86,400,000 =
        // 777,600,000 ms before now.
        PreferenceHelper.saveKeyMapWeatherData(context, new JSONObject().put(oslo, now - 9 * DAY).toString());
        PreferenceHelper.saveKeyMapLastUpdateWeatherData(context, now - 9 * DAY);
        // Before any save triggers the sweep, the old entry is still readable.
        assertEquals("Europe/Oslo", modules.getWeatherData(context, oslo).getTimezone());

        saveAndWait(lima, Utils.parseWeatherEntity("{\"timezone\":\"America/Lima\",\"offset\":\"-5\"}"));

        WeatherEntity read = modules.getWeatherData(context, lima);
        assertEquals("America/Lima", read.getTimezone());
        // The save stamps updatedTime with the current time, so it falls within a day of now.
        assertTrue(now - read.getUpdatedTime() < DAY);
        JSONObject keys = new JSONObject(PreferenceHelper.getKeyMapWeatherData(context));
        assertEquals(1, keys.length());
        assertTrue(keys.has(lima));
        // Oslo's data is gone along with its map entry, not just unlisted.
        assertNull(modules.getWeatherData(context, oslo));
        // The sweep moves the last-sweep time to now or later.
        assertTrue(PreferenceHelper.getKeyLastUpdateMapWeatherData(context) >= now);

        modules.saveHourlyWeatherData(context, 1700000000L, read);
        assertEquals("America/Lima", modules.getHourlyWeatherData(context, 1700000000L).getTimezone());
        // The entry saved under this key just above is expected to be removed by the clear.
        modules.clearOldDataOfHourlyWeather(context);
        assertNull(modules.getHourlyWeatherData(context, 1700000000L));
    }

    @Test
    public void theLegacyBlobIsConvertedOnTheFirstMiss() throws Exception {
        String oslo = Utils.getLocationKey(59.9139, 10.7522);
        String lima = Utils.getLocationKey(-12.0464, -77.0428);
        SharedPreference.setString(context, "WEATHER_DATA", new JSONObject()
                .put(oslo, new JSONObject().put("timezone", "Europe/Oslo"))
                .put(lima, new JSONObject().put("timezone", "America/Lima")).toString());

        // The first miss on the per-key store reads from the blob, so Oslo is served at once.
        assertEquals("Europe/Oslo", modules.getWeatherData(context, oslo).getTimezone());
        // Lima's per-key entry appears only after the conversion finishes, so this waits up to
        // about five seconds.
        for (int i = 0; i < 500 && PreferenceHelper.getWeatherData(context, lima) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("America/Lima", modules.getWeatherData(context, lima).getTimezone());
    }
}
