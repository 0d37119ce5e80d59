/*
 * Shows when a placed 4x1 widget is redrawn by the backup alarm and by the minute tick. The alarm
 * redraws only once the stored last update is old enough, and it sets the next alarm in both
 * cases. The tick redraws only while the device is interactive.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {

    @Test
    public void theBackupAlarmAndTheClockRedrawTheWidgets() {
        Context context = context();
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "wind", System.currentTimeMillis());
        // Placing draws 71.6 °F as 22 °C. The forecast then becomes 41 °F, which is 5 °C, so a
        // later redraw shows a new number.
        int id = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 41.0, "wind", System.currentTimeMillis());

        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        BackupUpdateWidgetReceiver.scheduleAlarm(context);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Widgets were just updated: the alarm leaves them alone, and sets the next one.
        BackupUpdateWidgetReceiver.cancelAlarm(context);
        // The alarm was cancelled just before, so any alarm found after this receive was set by
        // it.
        new BackupUpdateWidgetReceiver().onReceive(context, new Intent());
        idle();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("22", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_temperature));

        // Moving the stored last update 11 minutes back makes the same receive redraw.
        context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit()
                .putLong("KEY_LAST_UPDATE", System.currentTimeMillis() - 11 * 60000L).apply();
        new BackupUpdateWidgetReceiver().onReceive(context, new Intent());
        idle();
        assertEquals("5", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_temperature));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The minute's tick redraws them while the screen is on.
        saveForecast(context, PARIS_LAT, PARIS_LNG, 50.0, "wind", System.currentTimeMillis());
        // The forecast now holds 50 °F, which is 10 °C. While the device is not interactive, the
        // tick leaves 5 on screen.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("5", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_temperature));
        // Once the device is interactive, the same tick redraws to 10.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(true);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("10", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_temperature));
    }
}
