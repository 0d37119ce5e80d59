package com.weather.forecast.rain.snow.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.WeatherServer;
import com.weather.forecast.rain.snow.TestState;
import json.GsonHelper;

/** A saved place, forecasts in the back end's shape (°F), the back-end stand-in, and waiting on the main looper. */
final class ServiceFixture {
    /**
     * Every saved place, cached forecast and location key here uses these coordinates.
     */
    static final double LAT = 48.85, LNG = 2.35;

    static Context context() {
        // AsyncTask work runs inline on the calling thread, so background loads finish before the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Called before the context is handed out, so every test class that reads context() in a
        // field initializer resets it before @Before runs.
        TestState.reset();
        return RuntimeEnvironment.getApplication();
    }

    static void savePlace(Context context, String name) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(LAT, LNG)));
        Preference.saveDataBase(context, Collections.singletonList(address));
        // Marks all places as needing an update after the place list is replaced.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    /** Now, 24 hours and 8 days at tempF, with the icon's summary. */
    static WeatherEntity forecast(double tempF, String icon) {
        // Whole hours in epoch seconds; for example 7,200,123 ms / 3,600,000 = 2, and 2 × 3600 =
        // 7200 s.
        long hour = System.currentTimeMillis() / 3600000L * 3600L;
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            // Hour i sits at hour + i × 3600 s, so the 24 entries cover today from the current
            // hour onward.
            hours.append(i == 0 ? "" : ",").append("{\"time\":").append(hour + i * 3600L).append(",\"summary\":\"Sky\",\"icon\":\"")
                    .append(icon).append("\",\"temperature\":").append(tempF).append(",\"precipProbability\":\"0.1\"}");
        }
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each day keeps the same sunrise and a sunset 12 hours later, with max and min set 9
            // °F above and below tempF.
            days.append(i == 0 ? "" : ",").append("{\"time\":").append(hour + i * 86400L).append(",\"summary\":\"Sky\",\"icon\":\"")
                    .append(icon).append("\",\"sunriseTime\":").append(hour).append(",\"sunsetTime\":").append(hour + 43200L)
                    .append(",\"moonPhase\":\"0.5\",\"temperatureMax\":").append(tempF + 9).append(",\"temperatureMin\":").append(tempF - 9).append('}');
        }
        return Utils.parseWeatherEntity("{\"latitude\":" + LAT + ",\"longitude\":" + LNG + ",\"timezone\":\"UTC\",\"offset\":\"0\","
                + "\"currently\":{\"time\":" + hour + ",\"summary\":\"Clear sky\",\"icon\":\"" + icon + "\",\"temperature\":" + tempF
                + ",\"apparentTemperature\":" + tempF + ",\"humidity\":0.63,\"pressure\":1013,\"windSpeed\":10,\"windBearing\":90,"
                + "\"cloudCover\":0.2,\"dewPoint\":20,\"uvIndex\":3,\"precipProbability\":\"0.4\",\"precipType\":\"rain\"},"
                + "\"hourly\":{\"data\":[" + hours + "]},\"daily\":{\"data\":[" + days + "]}}");
    }

    /** Caches a forecast for the saved place as updated at updatedTime. */
    static void cache(Context context, WeatherEntity entity, long updatedTime) {
        entity.setUpdatedTime(updatedTime);
        // Stored under the fixed location key as Gson JSON, the same key that the tests read back
        // through ApplicationModules.
        PreferenceHelper.saveWeatherData(context, Utils.getLocationKey(LAT, LNG), new GsonHelper().toJson(entity));
    }

    static WeatherServer startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the real address.
        WeatherServer server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        return server;
    }

    static void stopServer(WeatherServer server) {
        server.stop();
        // Clears the properties so later tests do not reach a stopped server.
        System.clearProperty("weather.api.url");
        System.clearProperty("weather.ip.url");
    }

    /** Runs the main looper, its clock too, until done, for at most 10 s. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. Each round moves the looper clock on by 50 ms
        // and also sleeps 50 ms of real time, so background threads can post their results.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One last idle runs whatever the final round posted. The result is returned instead of
        // asserted, so callers decide what counts as failure.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private ServiceFixture() {
    }
}
