/*
 * Builds ConfigScreen against a WeatherServer whose home place is New York. It waits for the IP
 * lookup to preselect Fahrenheit, mph and inches, then turns Fahrenheit off, pauses and resumes
 * the screen, and expects the user's choice to stand and be stored as "false" when Done is tapped.
 * The server and both URL properties are set before the screen is built and removed in finally.
 */
package com.weather.forecast.rain.snow.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenUnitsTest {

    @Test
    public void anIpLookupInTheUsPreselectsFahrenheitAndMphAndTheUsersChangeStands() throws Exception {
        WeatherServer server = new WeatherServer(0, "New York").start();
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        try {
            ActivityController<ConfigScreen> controller = Robolectric.buildActivity(ConfigScreen.class).setup();
            ConfigScreen screen = controller.get();
            ToggleButton fahrenheit = screen.findViewById(R.id.wfr_tgTemperature_setting);
            // Up to 100 rounds of idling plus a 50 ms sleep, about five seconds, let the lookup
            // reply reach the main looper; the loop exits early once the toggle is checked.
            for (int i = 0; i < 100 && !fahrenheit.isChecked(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(fahrenheit.isChecked());
            assertEquals("Mph", SharedPreference.getString(screen, "WIND_SPEED_UNIT", ""));
            assertEquals("in", SharedPreference.getString(screen, "PRECIPITATION_UNIT", ""));

            fahrenheit.setChecked(false);
            // After pause and resume, 40 more rounds (about two seconds) give any reapplied lookup
            // result time to land; the assertion below requires the user's unchecked state to
            // remain.
            controller.pause().resume();
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertFalse(fahrenheit.isChecked());
            screen.findViewById(R.id.wfr_tvDone).performClick();
            // The temperature setting is kept as the string "false", not as a boolean.
            assertEquals("false", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", screen));
        } finally {
            server.stop();
            System.clearProperty("weather.api.url");
            System.clearProperty("weather.ip.url");
        }
    }
}
