/*
 * Checks two views of saved places. Preference keeps the stored list in insertion order.
 * ApplicationModules.getAddressList puts a current-location entry first while KEY_CURRENT_LOCATION
 * is on. names() flattens a list to "name;" with "*" after any entry marked isCurrentAddress, so
 * each assertion compares a whole ordered list as one string. Static lists are cleared before the
 * test. After changing the current address or the setting, saveKeyWeatherDataCurAllChange is
 * called before the next read that must reflect the change.
 */
package com.weather.forecast.rain.snow.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weather.forecast.rain.snow.TestState;

import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static String names(List<Address> list) {
        StringBuilder text = new StringBuilder();
        // StringBuilder appends "null" for a null name, which is how the empty placeholder appears
        // below.
        for (Address a : list) text.append(a.getFormatted_address()).append(a.isCurrentAddress ? "*" : "").append(';');
        return text.toString();
    }

    @Before
    public void freshState() {
        TestState.reset();
    }

    @Test
    public void savedLocationsAreAddedListedAndRemovedWithTheCurrentLocationFirst() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Preference.addDataBase(context, address("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(context, address("Oslo, Norway", 59.9139, 10.7522));
        Preference.addDataBase(context, address("Lima, Peru", -12.0464, -77.0428));
        assertEquals("Paris, France;Oslo, Norway;Lima, Peru;", names(Preference.getAddressList(context)));

        // No fix yet: the current-location slot is an empty placeholder, first.
        assertEquals("null*;Paris, France;Oslo, Norway;Lima, Peru;", names(ApplicationModules.getAddressList(context)));

        // Removing index 1 drops Oslo; removing by name then drops Lima, leaving Paris.
        Preference.removeDataBase(context, 1);
        Preference.removeAddressInDB(context, "Lima, Peru");
        assertEquals("Paris, France;", names(Preference.getAddressList(context)));
        assertEquals("null*;Paris, France;", names(ApplicationModules.getAddressList(context)));
        // The id is the latitude and longitude as written, joined by a comma, so this finds Paris.
        assertEquals("Paris, France", ApplicationModules.getAddressByID(context, "48.8566,2.3522").getFormatted_address());

        // A fix arrives: the stored current address takes the first place.
        PreferenceHelper.saveObjectSPR(address("Here, Home", 1.5, 2.5), "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
        List<Address> list = ApplicationModules.getAddressList(context);
        // The stored current address carries no "*", unlike the empty placeholder before it.
        assertEquals("Here, Home;Paris, France;", names(list));
        // Index 1 is Paris, the first saved place after the current entry.
        assertEquals(list.get(1).getFormatted_address(),
                ApplicationModules.getAddressByID(context, "48.8566,2.3522").getFormatted_address());

        // With the setting off, only the saved addresses are listed.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
        assertEquals("Paris, France;", names(ApplicationModules.getAddressList(context)));
        // With the setting off there is no current entry, so "0.0,0.0" matches nothing.
        assertNull(ApplicationModules.getAddressByID(context, "0.0,0.0"));
        // Compared with == because the longitude is expected back exactly as saved.
        assertTrue(Preference.getAddressList(context).get(0).getGeometry().getLocation().getLng() == 2.3522);
    }
}
