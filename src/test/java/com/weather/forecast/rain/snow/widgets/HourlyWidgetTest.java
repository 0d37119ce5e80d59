/*
 * Exercises the 4x4 widget. Its header shows the current day from the cached forecast, and two
 * list services feed hourly and daily rows in pages that a list tap moves on. The test builds each
 * list factory itself, so after each tap it calls onDataSetChanged to reload the rows before
 * reading them.
 */
package com.weather.forecast.rain.snow.widgets;

import static com.weather.forecast.rain.snow.widgets.WidgetFixture.*;
import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.widgets.hourly.WidgetDailyService;
import com.weather.forecast.rain.snow.widgets.hourly.WidgetHourlyService;
import com.weather.forecast.rain.snow.widgets.hourly.WidgetProvider_4x4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HourlyWidgetTest {

    @Test
    public void showsTheDayAndItsListsTurnPagesOnATap() {
        Context context = context();
        savePlaces(context);
        saveForecast(context, PARIS_LAT, PARIS_LNG, 71.6, "rain", System.currentTimeMillis());

        int id = place(context, WidgetProvider_4x4.class, R.layout.layout_widget_4x4);
        View widget = widgets(context).getViewFor(id);
        assertEquals("Paris", text(widget, R.id.wfr_tv_widget_address_name));
        // Rain type with probability 0.4 gives "(Rain) 40%", and humidity 0.63 gives 63%.
        assertEquals("(Rain) 40%", text(widget, R.id.wfr_tv_widget_chance_of_rain));
        assertEquals("63%", text(widget, R.id.wfr_tv_widget_humidity));
        // The day's max of 80.6 °F and min of 62.6 °F convert to 27 °C and 17 °C.
        assertEquals("27", text(widget, R.id.wfr_tv_widget_temperature_max));
        assertEquals("17", text(widget, R.id.wfr_tv_widget_temperature_min));

        RemoteViewsService.RemoteViewsFactory hourly = factory(WidgetHourlyService.class, id);
        RemoteViewsService.RemoteViewsFactory daily = factory(WidgetDailyService.class, id);
        // Start of the current hour in milliseconds, which is the first hourly and daily time the
        // fixture writes.
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        // Twelve hours and eight days were saved, but a page shows five hours and four days.
        assertEquals(5, hourly.getCount());
        // The fixture's offset is 0, so times here are formatted in UTC as well.
        assertEquals(DateTimeUtils.formatWithPattern(hour, 0, "HH:mm"), row(context, hourly, 0, R.id.wfr_tv_item_hour));
        assertEquals("22°", row(context, hourly, 0, R.id.wfr_tv_item_hourly_temp));
        assertEquals(4, daily.getCount());
        assertEquals("27°", row(context, daily, 0, R.id.wfr_tv_item_daily_max));

        tapList(context, id, "com.weather.forecast.rain.snow.WIDGET_HOURLY_NEXT");
        hourly.onDataSetChanged();
        // One next makes the first hourly row five hours later, the start of the second page.
        assertEquals(DateTimeUtils.formatWithPattern(hour + 5 * 3600000L, 0, "HH:mm"), row(context, hourly, 0, R.id.wfr_tv_item_hour));
        tapList(context, id, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
        daily.onDataSetChanged();
        // One next moves the daily list four days on.
        assertEquals(DateTimeUtils.formatWithPattern(hour + 4 * 86400000L, 0, "EEE dd"), row(context, daily, 0, R.id.wfr_tv_item_day));
        tapList(context, id, "com.weather.forecast.rain.snow.WIDGET_DAILY_NEXT");
        daily.onDataSetChanged();
        // A second next wraps to the first day, since eight days make two pages of four.
        assertEquals(DateTimeUtils.formatWithPattern(hour, 0, "EEE dd"), row(context, daily, 0, R.id.wfr_tv_item_day));
    }

    private static RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service).create().get().onGetViewFactory(intent);
        // onCreate then onDataSetChanged load the rows before the first getCount, as a widget host
        // would.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private static String row(Context context, RemoteViewsService.RemoteViewsFactory factory, int position, int viewId) {
        // Each row's RemoteViews is inflated into a throwaway FrameLayout so its text can be read.
        return text(factory.getViewAt(position).apply(context, new FrameLayout(context)), viewId);
    }

    /** What a row's tap sends through the list's template. */
    private static void tapList(Context context, int id, String action) {
        // The broadcast goes straight to the provider with the widget id and the action as extras,
        // and idle then runs the update it posts.
        context.sendBroadcast(new Intent(context, WidgetProvider_4x4.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("com.weather.forecast.rain.snowWIDGET_ACTION", action));
        idle();
    }
}
