/*
 * Checks city search in ApplicationModules: famous and local cities are loaded from the assets and
 * found by prefix, and searched addresses are cached and found again. Loading and searching report
 * back asynchronously, so await idles the main looper until a condition holds.
 */
package com.weather.forecast.rain.snow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.search.SearchAddress;
import com.weather.forecast.rain.snow.models.search.SearchAddressEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CityDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationModules modules = ApplicationModules.getInstance();

    /**
     * Idles the looper and sleeps 10 ms for up to 500 rounds, about 5 s, then asserts the
     * condition instead of returning it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> search(String text) throws InterruptedException {
        AtomicReference<List<Address>> found = new AtomicReference<>();
        // searchLocal reports through a callback; the AtomicReference carries the result from the
        // callback to the waiting test.
        modules.searchLocal(context, text, (keyword, addresses) -> found.set(addresses));
        await(() -> found.get() != null);
        List<String> names = new ArrayList<>();
        for (Address a : found.get()) names.add(a.getFormatted_address());
        return names;
    }

    @Test
    public void citiesAreSeededFromTheAssetsAndFoundByPrefix() throws InterruptedException {
        PlaceUtils.insertFamousCitiesAsync(context, Utils.getCitiesData(context, "Famous_Cities"));
        await(() -> !modules.getFamousCities(context).isEmpty());
        // Only listed countries get local cities, and only once.
        PlaceUtils.initLocalCitiesIfNeeded(context, "FR");
        // Two countries are passed; only the local cities are checked afterwards.
        PlaceUtils.initLocalCitiesIfNeeded(context, "US");
        await(() -> !modules.getLocalCities(context).isEmpty());
        assertEquals("New York, United States", modules.getLocalCities(context).get(0).address_name);

        // Any word of the name may start the match; famous cities come before local ones.
        assertEquals(List.of("Paris, France"), search("Par"));
        // "york" matches the second word of the name. The two results are the famous and the local
        // New York.
        assertEquals(List.of("New York, United States", "New York, United States"), search("york"));
        assertEquals(List.of("Singapore"), search("singa"));
        // "ork" starts no word, so nothing matches.
        assertEquals(List.of(), search("ork"));
    }

    @Test
    public void searchedAddressesAreCachedAndFoundAgain() throws InterruptedException {
        SearchAddressEntity entity = new SearchAddressEntity();
        // The name uses accented letters, which the later queries do not type.
        entity.address_name = "Đà Nẵng, Việt Nam";
        entity.latitude = 16.0544;
        entity.longitude = 108.2022;
        SearchAddress searched = new SearchAddress();
        searched.key = "danang";
        searched.results = List.of(entity);
        modules.saveAddressSearched(context, searched);

        // A lower-case query with a space and an upper-case query with no space both find the
        // accented entry.
        assertEquals(List.of("Đà Nẵng, Việt Nam"), search("da nang"));
        assertEquals(List.of("Đà Nẵng, Việt Nam"), search("DANA"));
        // The cache is keyed by latitude and longitude joined with "ll".
        assertTrue(modules.getAddressSearched(context).has("16.0544ll108.2022"));
    }
}
