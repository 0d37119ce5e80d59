/*
 * Supplies a widget's hourly rows through WidgetListFactory's two hooks, keeping only hours not
 * yet over. The constructor fixes the hourly page queue, five rows per page, and the hourly row
 * layout.
 */
package widgetfactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import app.widget.WidgetAddressStore;

/**
 * Rows of a widget's hourly list: the coming hours of the widget's location, five a page. The
 * list's template (WIDGET_HOURLY_NEXT) queues the widget id in WidgetAddressStore.hourlyPageQueue.
 */
public class WidgetHourlyFactory extends WidgetListFactory<DataHour> {

    public WidgetHourlyFactory(Context context, Intent intent) {
        super(context, intent, WidgetAddressStore.hourlyPageQueue, 5, R.layout.layout_widget_item_hourly);
    }

    /** The hour in progress and the ones after it. */
    @Override
    protected List<DataHour> rowsOf(WeatherEntity entity) {
        // Missing data gives null, which leaves the list empty; an empty result does the same,
        // since it makes zero pages.
        if (entity.getHourly() == null || entity.getHourly().getData() == null) {
            return null;
        }
        // The cutoff is one hour before now, in seconds, so the hour in progress stays: at 10:20
        // the cutoff is 09:20, which keeps the 10:00 entry and drops 09:00.
        long hourStart = System.currentTimeMillis() / 1000L - 3600L;
        List<DataHour> coming = new ArrayList<>();
        for (DataHour hour : entity.getHourly().getData()) {
            if (hour != null && hour.getTime() > hourStart) {
                coming.add(hour);
            }
        }
        return coming;
    }

    @Override
    protected void bind(RemoteViews row, DataHour hour) {
        // Seconds are converted to millis and shifted by the location's offset; the pattern
        // follows Utils.is12HourFormat.
        row.setTextViewText(R.id.wfr_tv_item_hour, DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, offsetMillis,
                Utils.is12HourFormat(context) ? "hh:mm a" : "HH:mm"));
        row.setImageViewResource(R.id.wfr_iv_item_hourly_icon, Utils.getWeatherIconRes(hour.getIcon()));
        row.setTextViewText(R.id.wfr_tv_item_hourly_temp, formatTemperature(hour.getTemperature()));
        row.setOnClickFillInIntent(R.id.wfr_ll_item_hourly, new Intent());
    }
}
