package com.weather.forecast.rain.snow.service;

import static com.weather.forecast.rain.snow.service.ServiceFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.receiver.AlarmScheduleNotiReceiver;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.WeatherServer;

/** The ongoing weather notification (1122): drawn from the cache or the back end, refreshed, closed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = context();
    /**
     * Notifications are looked up through this manager's shadow by id 1122.
     */
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private NotificationService service;

    @Before
    public void setUp() {
        savePlace(context, "Paris");
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        // Creates the service once per test. The tests then drive it through onHandleIntent
        // instead of starting it.
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private View bigView() {
        // Inflates the notification's big content view so its text can be read like normal views.
        // It fails if nothing has been posted under 1122.
        return shadowOf(manager).getNotification(1122).bigContentView.apply(context, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFreshCacheOfTheFirstPlaceWithTheNegativeTemperatureLevel() {
        // The cache is stamped now, so it counts as fresh and no fetch is needed.
        cache(context, forecast(23, "snow"), System.currentTimeMillis()); // 23 °F = -5 °C
        service.onHandleIntent(new Intent(context, NotificationService.class));

        Notification notification = shadowOf(manager).getNotification(1122);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals("OngoingNotifyChannel", notification.getChannelId());
        // Following that scale, −5 °C maps to level 60 + 5 = 65.
        assertEquals(65, notification.iconLevel); // -5 °C: levels 61..120 hold -1..-60
        View view = bigView();
        assertEquals("-5°C", text(view, R.id.wfr_tv_temperature));
        assertEquals("Paris", text(view, R.id.wfr_tv_address_second));
        assertEquals("Clear sky", text(view, R.id.wfr_tv_summary));
        assertTrue(text(view, R.id.wfr_tv_time_system).matches("\\d\\d:\\d\\d"));
        // The refresh button has to be visible in the big view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.wfr_iv_refresh).getVisibility());
    }

    @Test
    public void refreshFetchesAStaleCacheAgainFromTheBackEnd() throws Exception {
        WeatherServer server = startServer();
        try {
            // Eleven minutes old, so the cache is treated as stale.
            long stale = System.currentTimeMillis() - 11 * 60 * 1000;
            cache(context, forecast(23, "snow"), stale);
            // The refresh button restarts the service with no extras; it works on the service's own thread.
            Thread worker = new Thread(() -> {
                // The worker thread needs its own Looper before the service code runs on it.
                Looper.prepare();
                service.onHandleIntent(new Intent(context, NotificationService.class));
            });
            worker.start();
            // The fetch is done once the worker thread has finished. idleUntil keeps the main
            // looper running while the test waits.
            assertTrue(idleUntil(() -> !worker.isAlive()));

            WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(context, Utils.getLocationKey(LAT, LNG));
            // stale + 10 min is one minute ago, so the saved time must be newer than the stale
            // stamp and cannot be the old cache.
            assertTrue(fetched.getUpdatedTime() > stale + 10 * 60 * 1000);
            assertEquals(Math.round(Utils.convertFahrenheitToCelsius(fetched.getCurrently().getTemperature())) + "°C",
                    text(bigView(), R.id.wfr_tv_temperature));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void bootAndTheTenMinuteAlarmRestartItAndCloseTurnsItOff() {
        Application app = (Application) context;
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Calls the alarm receiver directly with the schedule action; it must start the service
        // again and leave exactly one alarm for that same action.
        new AlarmScheduleNotiReceiver().onReceive(context,
                new Intent("com.weather.forecast.rain.snow.receiver.SCHEDULE_NOTIFY"));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("com.weather.forecast.rain.snow.receiver.SCHEDULE_NOTIFY",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        cache(context, forecast(50, "clear-day"), System.currentTimeMillis());
        // Posts a notification first, so that the close action has something to remove.
        service.onHandleIntent(new Intent(context, NotificationService.class));
        service.onHandleIntent(new Intent(context, NotificationService.class).putExtra("PARAM_ACTION_CLOSE_NOTIFICATION", true));

        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertNull(shadowOf(manager).getNotification(1122));
        // Closing must turn the preference off, cancel 1122, clear every scheduled alarm and
        // broadcast the close action.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.weather.forecast.rain.snow.close.notification".equals(i.getAction())));
    }
}
