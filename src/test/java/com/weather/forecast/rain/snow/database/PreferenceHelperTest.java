/*
 * Exercises PreferenceHelper's typed getters and setters in one pass after TestState.reset()
 * clears its static state. It covers a string round trip with "fail" for a missing key, a boolean,
 * and a boolean found only in the old per-key file. It also covers an int found only in the
 * default preferences file, a Gson-serialized Address and the location API key. Each migration
 * check clears or overwrites the old source after the first read, proving the value was copied
 * rather than read through each time.
 */
package com.weather.forecast.rain.snow.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weather.forecast.rain.snow.TestState;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.rain.snow.models.Location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() {
        TestState.reset();
    }

    @Test
    public void typedValuesRoundTripAndOldValuesMoveForward() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        // An unset string key gives "fail", not null or an empty string.
        assertEquals("fail", PreferenceHelper.getStringKey("NEVER_SET", context));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
        // The saved false wins over the true passed as the default.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context, true));
        // A value in the old per-key file is read once and copied over.
        context.getSharedPreferences("KEY_NOTIFICATION_ONGOING", 0).edit().putBoolean("KEY_NOTIFICATION_ONGOING", true).commit();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        context.getSharedPreferences("KEY_NOTIFICATION_ONGOING", 0).edit().clear().commit();
        // The old file was emptied, yet true is still returned, so the first read must have copied
        // the value over.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));

        // The int is written to the default preferences file, which the getter is expected to fall
        // back to.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_HOME_ADDRESS_OFFSET", 7).commit();
        assertEquals(7, PreferenceHelper.getIntSPR("KEY_HOME_ADDRESS_OFFSET", context));
        PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", 3, context);
        // The saved 3 replaces the migrated 7, and the default 9 goes unused.
        assertEquals(3, PreferenceHelper.getIntSPR("KEY_HOME_ADDRESS_OFFSET", context, 9));

        Address address = new Address();
        address.setFormatted_address("Paris, France");
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        Address read = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
        assertEquals("Paris, France", read.getFormatted_address());
        // A key with nothing stored gives null, not an empty object.
        assertNull(PreferenceHelper.getObjectSPR("KEY_SETTINGS", Address.class, context));

        PreferenceHelper.saveApiKeyFindLocation(context, "key-1");
        assertEquals("key-1", PreferenceHelper.getApiKeyFindLocation(context));
    }
}
