package widgetfactory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import app.widget.WidgetAddressStore;

/**
 * Rows of a widget's hourly list: the coming hours of the widget's location, one page at a time.
 * A tap on a row goes through the list's template (WIDGET_HOURLY_NEXT), which queues the widget id
 * in WidgetAddressStore.weatherList; the next data change turns to the next page, wrapping round.
 */
public class WidgetHourlyFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final int PAGE_SIZE = 5;

    private final Context context;
    private final int appWidgetId;
    private final List<DataHour> rows = new ArrayList<>();
    private int page = 0;
    private int offsetMillis;
    private boolean fahrenheit;
    private boolean hour12;

    public WidgetHourlyFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        while (WidgetAddressStore.weatherList.remove(String.valueOf(appWidgetId))) {
            page++;
        }
        rows.clear();
        WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(context, WidgetAddressStore.getAddressId(context, appWidgetId));
        if (entity == null || entity.getHourly() == null || entity.getHourly().getData() == null) {
            return;
        }
        offsetMillis = DateTimeUtils.getOffsetMillis(entity);
        fahrenheit = Utils.isFahrenheit(context);
        hour12 = Utils.is12HourFormat(context);

        // The hour in progress and the ones after it.
        long hourStart = System.currentTimeMillis() / 1000L - 3600L;
        List<DataHour> coming = new ArrayList<>();
        for (DataHour hour : entity.getHourly().getData()) {
            if (hour != null && hour.getTime() > hourStart) {
                coming.add(hour);
            }
        }
        int pages = (coming.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages == 0) {
            return;
        }
        page %= pages;
        rows.addAll(coming.subList(page * PAGE_SIZE, Math.min(coming.size(), (page + 1) * PAGE_SIZE)));
    }

    @Override
    public void onDestroy() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.layout_widget_item_hourly);
        if (position >= rows.size()) {
            return row;
        }
        DataHour hour = rows.get(position);
        row.setTextViewText(R.id.wfr_tv_item_hour,
                DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, offsetMillis, hour12 ? "hh:mm a" : "HH:mm"));
        row.setImageViewResource(R.id.wfr_iv_item_hourly_icon, Utils.getWeatherIconRes(hour.getIcon()));
        row.setTextViewText(R.id.wfr_tv_item_hourly_temp, formatTemperature(fahrenheit, hour.getTemperature()));
        row.setOnClickFillInIntent(R.id.wfr_ll_item_hourly, new Intent());
        return row;
    }

    /**
     * Data is in °F; like the providers, the value is rounded before and after conversion.
     */
    static String formatTemperature(boolean fahrenheit, double temperature) {
        if (fahrenheit) {
            return Math.round(temperature) + "°";
        }
        return Math.round(Utils.convertFahrenheitToCelsius(Math.round(temperature))) + "°";
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
