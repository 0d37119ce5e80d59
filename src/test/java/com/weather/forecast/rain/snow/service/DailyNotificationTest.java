/*
 * Exercises notification 1100 from scheduling through posting, using the shared helpers imported
 * from ServiceFixture. The first test calls NotificationScheduler directly and reads the resulting
 * alarm from the shadow AlarmManager. The other tests create AlarmService and call onHandleIntent
 * with an HOUR_OF_DAY extra, so no alarm has to fire. A notification is expected only when that
 * hour equals the current hour and 1100 has not already been posted for it. The stale-cache test
 * waits for a fetch from the local server before reading the notification text.
 */
package com.weather.forecast.rain.snow.service;

import static com.weather.forecast.rain.snow.service.ServiceFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;

import backend.WeatherServer;

/** The daily notification (1100): its toggle schedules AlarmService at its hour, which posts once per day and hour. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    /**
     * JUnit builds a new instance per test, so these three fields are fetched again for each test
     * from the fixture's context.
     */
    private final Context context = context();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void theToggleSchedulesAndCancelsTheDailyAlarm() {
        NotificationScheduler.onServiceIdle(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        // The alarm has to start AlarmService as a foreground service, and it carries the hour it
        // was set for in its intent.
        assertTrue(operation.isForegroundService());
        assertEquals(AlarmService.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        // The -1 default makes a missing extra fail the hour check, since HOUR_OF_DAY runs 0 to
        // 23.
        int hour = operation.getSavedIntent().getIntExtra("HOUR_OF_DAY", -1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        // The alarm must lie strictly in the future and repeat once a day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // After this call, no alarm of any kind may remain.
        NotificationScheduler.onNotificationStart(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void atItsHourItShowsTheFirstPlaceOncePerHour() {
        savePlace(context, "Paris");
        // Cached with the current time so it counts as fresh and no fetch is needed. 23 is in
        // Fahrenheit: (23 − 32) × 5/9 = −5, the −5°C expected below.
        cache(context, forecast(23, "snow"), System.currentTimeMillis());
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // (hour + 1) % 24 always differs from the current hour, including at 23, where it wraps to
        // 0. So nothing may be posted.
        service.onHandleIntent(new Intent().putExtra("HOUR_OF_DAY", (hour + 1) % 24));
        assertNull(shadowOf(manager).getNotification(1100));

        service.onHandleIntent(new Intent().putExtra("HOUR_OF_DAY", hour));
        Notification notification = shadowOf(manager).getNotification(1100);
        assertEquals("Paris", shadowOf(notification).getContentTitle());
        assertEquals("-5°C (Clear sky)", shadowOf(notification).getContentText());
        assertEquals(FirstActivityScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The notification is cancelled first so that a second post would be visible. The same
        // hour must not post again, which gives one post per day and hour.
        manager.cancel(1100);
        service.onHandleIntent(new Intent().putExtra("HOUR_OF_DAY", hour));
        assertNull(shadowOf(manager).getNotification(1100));
    }

    @Test
    public void aStaleCacheIsFetchedAgainAndTheNotificationShowsTheFreshWeather() throws Exception {
        WeatherServer server = startServer();
        try {
            savePlace(context, "Paris");
            // Eleven minutes old, which the service must treat as stale enough to fetch again.
            long stale = System.currentTimeMillis() - 11 * 60 * 1000;
            // −100 °F can't match the fetched value, so the check below proves the cache was
            // replaced.
            cache(context, forecast(-100, "snow"), stale);
            AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
            service.onHandleIntent(new Intent().putExtra("HOUR_OF_DAY", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            String key = Utils.getLocationKey(LAT, LNG);
            // The fetch completes asynchronously; this polls until the stored entity's update time
            // is newer than the stale stamp.
            assertTrue(idleUntil(() -> ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() > stale));

            WeatherEntity fetched = ApplicationModules.getInstance().getWeatherData(context, key);
            // The expected text is built from the fetched entity the same way as the notification:
            // rounded Celsius, then the localized summary in parentheses.
            assertEquals(Math.round(Utils.convertFahrenheitToCelsius(fetched.getCurrently().getTemperature())) + "°C ("
                    + Utils.getLocalizedSummary(fetched.getCurrently().getSummary(), context) + ")",
                    shadowOf(shadowOf(manager).getNotification(1100)).getContentText());
        } finally {
            // Stopped in finally so a failed assertion still releases the server.
            stopServer(server);
        }
    }
}
