/*
 * Covers the helpers in Utils and JsonUtils: Base64 coding of back-end text, conversion from
 * Fahrenheit, mph, millibars and millimetres, location keys, search-text normalising, and weather
 * JSON whose numbers read back as strings.
 */
package com.weather.forecast.rain.snow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weather.forecast.rain.snow.models.FamousCity;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void backEndTextIsBase64OfUtf8BothWays() {
        String query = "version=1&type=8&request=https://api.forecast.io/forecast/TOH_KEY/48.8,2.3?lang=fr";
        // A round trip through encodeParam and decodeResponse must return the query unchanged,
        // with its URL characters.
        assertEquals(query, Utils.decodeResponse(Utils.encodeParam(query)));
        assertEquals("dmVyc2lvbj0x", Utils.encodeParam("version=1"));
        // The expected text has non-ASCII letters, so the decoded bytes must be read as UTF-8.
        assertEquals("{\"city\":\"Hà Nội\"}", Utils.decodeResponse("eyJjaXR5IjoiSMOgIE7hu5lpIn0="));
        // Text that is not Base64, such as an HTML error page, decodes to null instead of
        // throwing.
        assertNull(Utils.decodeResponse("<html>502 Bad Gateway</html>"));
    }

    @Test
    public void unitsConvertFromTheBackEndUnits() {
        // (212 − 32) × 5 / 9 = 100, and −40 is the same on both scales.
        assertEquals(100.0, Utils.convertFahrenheitToCelsius(212), 1e-4);
        assertEquals(-40.0, Utils.convertFahrenheitToCelsius(-40), 1e-4);
        // Inputs are mph: 10 mph is 16.09344 km/h, 4.4704 m/s, about 8.69 knots and about 14.67
        // ft/s.
        assertEquals(16.09344, Utils.convertToKmh(10), 1e-6);
        assertEquals(4.4704, Utils.convertToMs(10), 1e-6);
        assertEquals(8.68976, Utils.convertToKnot(10), 1e-5);
        assertEquals(14.6667, Utils.convertToFts(10), 1e-4);
        // 1013.25 mbar is one standard atmosphere, which is 760 mmHg or about 29.92 inHg.
        assertEquals(760.0, Utils.convertMbarToMmHg(1013.25), 0.01);
        assertEquals(29.92, Utils.convertMbarToInHg(1013.25), 0.01);
        assertEquals(1.0, Utils.convertMmToInch(25.4), 1e-9);
    }

    @Test
    public void keysAndSearchTextTakeOneForm() {
        assertEquals("21.0285,105.8542", Utils.getLocationKey(21.0285, 105.8542));
        // Outer spaces are trimmed, inner runs collapse to one, accents are dropped and letters
        // are lower-cased.
        assertEquals("sao paulo, brasil", Utils.normalizeSearchText("  São  Paulo, BRASIL "));
        WeatherEntity entity = Utils.parseWeatherEntity("{\"timezone\":\"Asia/Kolkata\",\"offset\":5.5,"
                + "\"currently\":{\"time\":1700000000,\"temperature\":71.6,\"precipProbability\":0.25},"
                + "\"daily\":{\"data\":[{\"moonPhase\":0.5,\"sunriseTime\":1699999000}]}}");
        // Numbers in the JSON, at the top level or nested in lists, read back as their decimal
        // text.
        assertEquals("5.5", entity.getOffset());
        assertEquals("0.25", entity.getCurrently().getPrecipProbability());
        assertEquals("0.5", entity.getDaily().getData().get(0).getMoonPhase());
        assertNull(Utils.parseWeatherEntity("not json"));
    }

    @Test
    public void aJsonArrayReadsAsAListOfTheItemClass() {
        // Given the item class, a JSON array yields a list whose elements are instances of that
        // class.
        List<?> cities = (List<?>) JsonUtils.fromJson("[{\"address_name\":\"Oslo\"},{\"address_name\":\"Lima\"}]", FamousCity.class);
        assertEquals("Lima", ((FamousCity) cities.get(1)).address_name);
    }
}
