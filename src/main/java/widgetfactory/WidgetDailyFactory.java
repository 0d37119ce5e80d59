/*
 * Supplies a widget's daily rows by filling in WidgetListFactory's two hooks: which rows an entity
 * has, and how one row is bound. The constructor fixes the daily page queue, four rows per page,
 * and the daily row layout.
 */
package widgetfactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.List;

import app.widget.WidgetAddressStore;

/**
 * Rows of a widget's daily list: the days of the widget's location, four a page. The list's
 * template (WIDGET_DAILY_NEXT) queues the widget id in WidgetAddressStore.dailyPageQueue.
 */
public class WidgetDailyFactory extends WidgetListFactory<DataDay> {

    public WidgetDailyFactory(Context context, Intent intent) {
        super(context, intent, WidgetAddressStore.dailyPageQueue, 4, R.layout.layout_widget_item_daily);
    }

    @Override
    protected List<DataDay> rowsOf(WeatherEntity entity) {
        // Null when the entity has no daily block, which leaves the list empty.
        return entity.getDaily() == null ? null : entity.getDaily().getData();
    }

    @Override
    protected void bind(RemoteViews row, DataDay day) {
        // Day times are in seconds, hence the factor of 1000. offsetMillis, set by
        // onDataSetChanged before any row is bound, shifts them to the location's time, shown as
        // weekday and day, e.g. Mon 05.
        row.setTextViewText(R.id.wfr_tv_item_day, DateTimeUtils.formatWithPattern(day.getTime() * 1000L, offsetMillis, "EEE dd"));
        row.setImageViewResource(R.id.wfr_iv_item_daily_icon, Utils.getWeatherIconRes(day.getIcon()));
        row.setTextViewText(R.id.wfr_tv_item_daily_max, formatTemperature(day.getTemperatureMax()));
        row.setTextViewText(R.id.wfr_tv_item_daily_min, formatTemperature(day.getTemperatureMin()));
        row.setOnClickFillInIntent(R.id.wfr_ll_item_daily, new Intent());
    }
}
