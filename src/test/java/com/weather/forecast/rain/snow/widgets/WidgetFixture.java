/*
 * Builds the state the widget tests read and reads back what the widgets draw. Tests call
 * context() first, then store places and forecasts with savePlaces and saveForecast, then call
 * place. Order matters, because placing sends the update and draws from what is already stored.
 * After a click or update, idle runs the queued main-looper work, and text and image read the
 * views of the redrawn widget.
 */
package com.weather.forecast.rain.snow.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import json.GsonHelper;

/** Saved places and cached forecasts for the widget tests, and reading a placed widget's views. */
public final class WidgetFixture {

    /**
     * saveForecast keys each forecast with Utils.getLocationKey of its pair, so a forecast matches
     * a saved place only when the same values are used.
     */
    public static final double PARIS_LAT = 48.85, PARIS_LNG = 2.35, OSLO_LAT = 59.91, OSLO_LNG = 10.75;

    public static Context context() {
        // Background work of the widgets runs at once; its results arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // JobIntentService keeps the JobScheduler of the first enqueue in a static map; each test
        // has its own application, so the map is emptied.
        try {
            // The map is a private static field of the library class, so it is reached by
            // reflection, and if it is missing the test fails with an AssertionError.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowAppWidgetManager widgets(Context context) {
        // Robolectric's shadow of the widget manager, which creates widgets and returns the view
        // last drawn for an id.
        return shadowOf(AppWidgetManager.getInstance(context));
    }

    /**
     * Places a widget as a launcher does. Robolectric hands an explicit broadcast to every receiver
     * whose filter takes its action, so the other providers are unregistered first: only the placed
     * provider gets its APPWIDGET_UPDATE, as on a device.
     */
    public static int place(Context context, Class<? extends AppWidgetProvider> provider, int layoutId) {
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider) {
                wrapper.context.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // idle runs the update work posted to the main looper, so the widget is drawn before its
        // id is returned.
        int id = widgets(context).createWidget(provider, layoutId);
        idle();
        return id;
    }

    public static void savePlaces(Context context) {
        // Paris is saved first and Oslo second, and the widget tests expect Paris first with next
        // leading to Oslo.
        savePlaces(context, place("Paris", PARIS_LAT, PARIS_LNG), place("Oslo", OSLO_LAT, OSLO_LNG));
    }

    public static void savePlaces(Context context, Address... places) {
        // The varargs array is copied into an ArrayList, so a call with no places saves an empty
        // list.
        Preference.saveDataBase(context, new ArrayList<>(Arrays.asList(places)));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        // Only the name and coordinates are set, and the widgets show the name as the address.
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** A forecast in the back end's shape (°F, mph), 12 hours from this hour and 8 days. */
    public static void saveForecast(Context context, double lat, double lng, double tempF, String icon, long updatedTime) {
        // Epoch seconds cut to the start of the hour, so 10:42:07 becomes 10:00:00, and every JSON
        // time counts from it.
        long hour = System.currentTimeMillis() / 1000L / 3600L * 3600L;
        StringBuilder hours = new StringBuilder();
        // Twelve hours, each one degree warmer: 71.6 gives 71.6, 72.6 and so on up to 82.6.
        for (int i = 0; i < 12; i++) {
            hours.append(i == 0 ? "" : ",").append("{\"time\":").append(hour + i * 3600L)
                    .append(",\"summary\":\"Hour ").append(i).append("\",\"icon\":\"").append(icon)
                    .append("\",\"temperature\":").append(tempF + i).append('}');
        }
        StringBuilder days = new StringBuilder();
        // Eight days with max and min 9 °F either side of tempF, which is 80.6 and 62.6 for 71.6.
        // Every day gets the same sunrise and sunset.
        for (int i = 0; i < 8; i++) {
            days.append(i == 0 ? "" : ",").append("{\"time\":").append(hour + i * 86400L)
                    .append(",\"icon\":\"").append(icon).append("\",\"sunriseTime\":").append(hour)
                    .append(",\"sunsetTime\":").append(hour + 3600L * 12).append(",\"moonPhase\":\"0.5\"")
                    .append(",\"temperatureMax\":").append(tempF + 9).append(",\"temperatureMin\":").append(tempF - 9).append('}');
        }
        // The UTC zone with offset "0" keeps formatted times in UTC, and the current block holds
        // the humidity, wind, UV and rain values the tests assert.
        String json = "{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"timezone\":\"UTC\",\"offset\":\"0\","
                + "\"currently\":{\"time\":" + hour + ",\"summary\":\"Sky " + icon + "\",\"icon\":\"" + icon + "\",\"temperature\":" + tempF
                + ",\"humidity\":0.63,\"windSpeed\":10,\"uvIndex\":6,\"precipProbability\":\"0.4\",\"precipType\":\"rain\"},"
                + "\"hourly\":{\"data\":[" + hours + "]},\"daily\":{\"data\":[" + days + "]}}";
        WeatherEntity entity = Utils.parseWeatherEntity(json);
        // The stamp passed in, not the clock, is stored as the update time, so tests can make a
        // forecast 9 or 10 minutes old.
        entity.setUpdatedTime(updatedTime);
        PreferenceHelper.saveWeatherData(context, Utils.getLocationKey(lat, lng), new GsonHelper().toJson(entity));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    public static int image(View widget, int id) {
        Drawable drawable = ((ImageView) widget.findViewById(id)).getDrawable();
        // Gives the resource id the drawable was loaded from, or 0 when there is no drawable, so
        // it compares directly with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private WidgetFixture() {
    }
}
