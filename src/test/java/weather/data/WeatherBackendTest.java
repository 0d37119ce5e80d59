/*
 * Runs the data layer's weather requests, IP location lookup, caches and URL building against a
 * WeatherServer on a free loopback port, plus a small HttpServer of its own for bodies
 * WeatherServer never sends. setUp starts the server and points the weather.api.url and
 * weather.ip.url system properties at it, and tearDown stops it and clears them, so each test
 * begins with a new server. Answers arrive through WeatherCallback, so each test polls with await
 * until a Result or another check reports that the answer is in.
 */
package weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.LocationNetwork;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.WeatherServer;

/** The data layer's network jobs against the weather back-end stand-in, started here on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class WeatherBackendTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    /**
     * JUnit 4 builds a new test object for each test method, so each test gets its own Result and
     * no answer carries over.
     */
    private final Result result = new Result();

    /** Records what a request reports. */
    static class Result implements WeatherCallback {
        RequestType type;
        String response, extra;
        Integer errorCode;

        @Override
        public void onSuccess(RequestType requestType, String response, String extraParam) {
            type = requestType;
            this.response = response;
            extra = extraParam;
        }

        @Override
        public void onFailure(RequestType requestType, int code, String message) {
            // A failure keeps only the type and the code and drops the message, so tests can check
            // codes but not texts.
            type = requestType;
            errorCode = code;
        }

        /**
         * Either callback ends a wait: onSuccess by setting response, onFailure by setting
         * errorCode.
         */
        boolean done() {
            return response != null || errorCode != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs don't clash; Paris is the home
        // place the IP lookup will report.
        server = new WeatherServer(0, "Paris").start();
        // Both properties get the same base because WeatherServer serves the proxy and the /me
        // lookup on one port.
        point(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing both stops a stopped server's address from leaking into later tests in the same
        // JVM.
        System.clearProperty("weather.api.url");
        System.clearProperty("weather.ip.url");
    }

    private static void point(String base) {
        System.setProperty("weather.api.url", base);
        System.setProperty("weather.ip.url", base);
    }

    /** Volley delivers on the main looper: idle it while waiting, for at most ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms each; the check runs before every idle, so an answer that is already
        // in costs no wait, and the final assert turns a timeout into a failure instead of leaving
        // null results for later asserts.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void forecastForCoordinatesIsCachedUnderItsLocationKey() throws Exception {
        // The server uses the zone of the nearest gazetteer city within 800 km, so these
        // coordinates must give Asia/Ho_Chi_Minh with an offset of +7 hours; a forecast for now
        // carries 48 hours and 8 days.
        new WeatherRequester(result).requestWeather(21.0285, 105.8542, 0);
        await(result::done);
        assertEquals(RequestType.WEATHER_REQUEST, result.type);
        WeatherEntity entity = Utils.parseWeatherEntity(result.response);
        assertEquals("Asia/Ho_Chi_Minh", entity.getTimezone());
        assertEquals(7f, Float.parseFloat(entity.getOffset()), 0);
        assertNotNull(entity.getCurrently().getIcon());
        assertEquals(48, entity.getHourly().getData().size());
        assertEquals(8, entity.getDaily().getData().size());
        // Only the first day's sun times are compared; the server leaves both out on polar days,
        // which these coordinates never reach.
        assertTrue(entity.getDaily().getData().get(0).getSunriseTime() < entity.getDaily().getData().get(0).getSunsetTime());

        String key = Utils.getLocationKey(21.0285, 105.8542);
        ApplicationModules.getInstance().saveWeatherData(context, key, entity);
        // The read-back is polled while the main looper idles, so a save that completes after this
        // call still passes before the entities are compared.
        await(() -> ApplicationModules.getInstance().getWeatherData(context, key) != null);
        WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(context, key);
        assertEquals(entity.getCurrently().getTime(), cached.getCurrently().getTime());
        assertTrue(cached.getUpdatedTime() > 0);
    }

    @Test
    public void forecastAtTimeGivesThatDaysHoursAndIsCached() throws Exception {
        long time = 1781611200L; // 2026-06-16 12:00 UTC, 14:00 in Paris
        new WeatherRequester(result).fetchWeatherHourly(48.8566, 2.3522, time);
        await(result::done);
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, result.type);
        // An hourly request returns its time as the extra parameter, and that string is the key
        // its cache entry is saved under below.
        assertEquals(String.valueOf(time), result.extra);
        WeatherEntity entity = Utils.parseWeatherEntity(result.response);
        // Midnight is computed in the Paris zone, so every hour must fall in [midnight, midnight +
        // 86400); a mid-June day has no clock change there, which is why exactly 24 hours come
        // back.
        long midnight = LocalDate.of(2026, 6, 16).atStartOfDay(ZoneId.of("Europe/Paris")).toEpochSecond();
        assertEquals(24, entity.getHourly().getData().size());
        for (DataHour hour : entity.getHourly().getData()) {
            assertTrue(hour.getTime() >= midnight && hour.getTime() < midnight + 86400);
        }
        ApplicationModules.getInstance().saveHourlyWeatherData(context, result.extra, entity);
        // Saved under the time as a string but read back with the long, so both forms must reach
        // the same cache entry.
        assertEquals(24, ApplicationModules.getInstance().getHourlyWeatherData(context, time).getHourly().getData().size());
    }

    @Test
    public void aForecastGoesOutWhileAnHourlyIsPendingButNotTwiceAtOnce() throws Exception {
        StringBuilder heard = new StringBuilder();
        WeatherRequester requester = new WeatherRequester(new WeatherCallback() {
            public void onSuccess(RequestType type, String response, String extra) { heard.append(type).append(" ok;"); }
            public void onFailure(RequestType type, int code, String message) { heard.append(type).append(" failed;"); }
        });
        // One hourly request and then two forecasts back to back: the second forecast is refused
        // while the first is in flight, so the first callback heard is a WEATHER_REQUEST failure,
        // and the two others succeed in any order.
        requester.fetchWeatherHourly(48.8566, 2.3522, 1781611200L);
        requester.requestWeather(48.8566, 2.3522, 0);
        requester.requestWeather(48.8566, 2.3522, 0);
        // Each callback appends exactly one ';', so the count of pieces is the count of callbacks
        // heard.
        await(() -> heard.toString().split(";").length == 3);
        assertTrue(heard.toString(), heard.toString().startsWith("WEATHER_REQUEST failed;"));
        assertTrue(heard.toString(), heard.toString().contains("WEATHER_REQUEST ok;"));
        assertTrue(heard.toString(), heard.toString().contains("WEATHER_REQUEST_HOURLY ok;"));
    }

    @Test
    public void locationByIpFetchesTheKeyThenTheLookup() throws Exception {
        new LocationDetector(result).detectLocation(context);
        await(result::done);
        assertEquals(RequestType.CURRENT_LOCATION_IP, result.type);
        // detectLocation first fetches a lookup key through the proxy and stores it, then queries
        // /me with it; a non-empty stored key shows that the first step ran.
        assertTrue(PreferenceHelper.getApiKeyFindLocation(context).length() > 0);
        LocationNetwork place = new Gson().fromJson(result.response, LocationNetwork.class);
        // WeatherServer answers its home place, set to Paris in setUp, whatever address the
        // request came from.
        assertEquals("Paris", place.getCity());
        assertEquals("FR", place.country_code);
        assertEquals(48.8566, place.getLatitude(), 1e-9);
    }

    @Test
    public void errorStatusAndNoServerReachTheFailurePath() throws Exception {
        new WeatherRequester(result).requestWeather(95, 2, 0); // latitude out of range: 400
        await(result::done);
        // A latitude beyond 90 makes the server answer 400 with a JSON error, which the requester
        // reports as -101.
        assertEquals(Integer.valueOf(-101), result.errorCode);

        // With the server stopped the connection itself fails, and that also reaches onFailure
        // with -101.
        server.stop();
        Result noServer = new Result();
        new WeatherRequester(noServer).requestWeather(48.8566, 2.3522, 0);
        await(noServer::done);
        assertEquals(Integer.valueOf(-101), noServer.errorCode);
        // Built with port 0, the server binds a new free port here; the properties are not
        // re-pointed, which is harmless because only stop follows.
        server.start(); // for tearDown
    }

    @Test
    public void bodiesFailingTheAcceptanceChecksAreRefused() throws Exception {
        // A server of this test's own, answering one body to every request.
        String[] body = {""};
        // The one-element array lets the handler read whichever body the current step has set.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        // Both the proxy and the IP lookup now go to this server until tearDown clears the
        // properties.
        point("http://127.0.0.1:" + fake.getAddress().getPort());
        try {
            body[0] = base64("{\"latitude\":48.85,\"currently\":{}}"); // no "timezone" or "hourly"
            // The body is valid Base64 holding valid JSON, so only the missing fields can cause
            // the refusal.
            new WeatherRequester(result).requestWeather(48.85, 2.35, 0);
            await(result::done);
            assertEquals(Integer.valueOf(-101), result.errorCode);

            body[0] = base64("java.lang.Exception: no key"); // an error text as the key
            Result key = new Result();
            new LocationDetector(key).detectLocation(context);
            await(key::done);
            assertEquals(Integer.valueOf(-101), key.errorCode);
            // A refused key is not stored.
            assertEquals("", PreferenceHelper.getApiKeyFindLocation(context));

            // Saving a key first lets the lookup step be reached, and that step takes the plain
            // JSON body without Base64, unlike the proxy.
            PreferenceHelper.saveApiKeyFindLocation(context, "k1");
            body[0] = "{\"city\":\"Paris\"}"; // a lookup without "country_code"
            Result lookup = new Result();
            new LocationDetector(lookup).detectLocation(context);
            await(lookup::done);
            assertEquals(Integer.valueOf(-101), lookup.errorCode);
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the port bound.
            fake.stop(0);
        }
    }

    @Test
    public void queriesAndAnswersRoundTripAsBase64() {
        String url = UrlBuilder.buildAddressGeocodeUrl("Hà Nội");
        assertTrue(url.startsWith(server.url() + "/api.php?param="));
        // The whole upstream query travels as Base64 after param=, so decoding the tail recovers
        // it; the non-ASCII address comes out percent-encoded as UTF-8, with the space as '+'.
        String query = Utils.decodeResponse(url.substring(url.indexOf("param=") + 6));
        assertEquals("version=1&type=4&app_id=com.weather.forecast.rain.snow&request=https://maps.googleapis.com/maps/api/geocode/json?"
                + "address=H%C3%A0+N%E1%BB%99i&key=TOH_KEY", query);
        assertEquals("{\"é\":1}", Utils.decodeResponse(base64("{\"é\":1}")));
        // Input that is not Base64 decodes to null instead of throwing.
        assertNull(Utils.decodeResponse("not Base64!"));

        // With the property cleared, the IP lookup URL falls back to its built-in host.
        System.clearProperty("weather.ip.url");
        assertEquals("https://ipfind.co/me?auth=k1", UrlBuilder.buildIpFindUrl("k1"));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
