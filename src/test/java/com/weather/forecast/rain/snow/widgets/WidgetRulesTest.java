/*
 * Checks two update rules. At night with the display off, a widget is not drawn and no update time
 * is stored. A forecast ten minutes old, but not one nine minutes old, leads to job 189400 being
 * scheduled when widgets update.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import widget.BaseWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * The zone is captured before any test changes it, and restored after each test because the
     * default zone is JVM-wide.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void atNightWidgetsWaitWhileTheScreenIsOff() {
        Context context = context();
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "clear-night", System.currentTimeMillis());
        // A zone where it is now two o'clock at night.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offset that makes the local hour 2. At 10 UTC, (2 − 10 + 24) % 24 = 16, which is above
        // 12, so it becomes −8, or GMT-08:00.
        int offset = (2 - utcHour + 24) % 24;
        // %+03d always writes the sign and pads to two digits, giving +01 or -08.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        shadowOf(display).setState(Display.STATE_OFF);

        int id = place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        // Nothing was drawn: the address view is empty and the last update time is still 0.
        assertEquals("", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_address_name));
        assertEquals(0, BaseWidgetProvider.getLastUpdateTime(context));

        shadowOf(display).setState(Display.STATE_ON);
        // With the display on, the same night hour no longer blocks the update.
        Utils.updateAllWidgets(context);
        idle();
        assertEquals("Paris", text(widgets(context).getViewFor(id), R.id.wfr_tv_widget_address_name));
    }

    @Test
    public void aForecastTenMinutesOldIsFetchedAgain() {
        Context context = context();
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "fog", System.currentTimeMillis() - 9 * 60000L);
        place(context, WidgetProvider_4x1.class, R.layout.layout_widget_4x1);
        // At nine minutes old, no job with this id is pending.
        assertNull(jobs.getPendingJob(189400));

        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "fog", System.currentTimeMillis() - 10 * 60000L);
        Utils.updateAllWidgets(context);
        idle();
        // At ten minutes old, the update pass schedules it.
        assertNotNull(jobs.getPendingJob(189400));
    }
}
