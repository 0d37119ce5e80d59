package widgetfactory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import app.widget.WidgetAddressStore;

/**
 * Rows of a widget's daily list: the days of the widget's location, one page at a time. A tap on a
 * row goes through the list's template (WIDGET_DAILY_NEXT), which queues the widget id in
 * WidgetAddressStore.addressList; the next data change turns to the next page, wrapping round.
 */
public class WidgetDailyFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final int PAGE_SIZE = 4;

    private final Context context;
    private final int appWidgetId;
    private final List<DataDay> rows = new ArrayList<>();
    private int page = 0;
    private int offsetMillis;
    private boolean fahrenheit;

    public WidgetDailyFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        while (WidgetAddressStore.addressList.remove(String.valueOf(appWidgetId))) {
            page++;
        }
        rows.clear();
        WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(context, WidgetAddressStore.getAddressId(context, appWidgetId));
        if (entity == null || entity.getDaily() == null || entity.getDaily().getData() == null) {
            return;
        }
        offsetMillis = DateTimeUtils.getOffsetMillis(entity);
        fahrenheit = Utils.isFahrenheit(context);

        List<DataDay> days = entity.getDaily().getData();
        int pages = (days.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages == 0) {
            return;
        }
        page %= pages;
        rows.addAll(days.subList(page * PAGE_SIZE, Math.min(days.size(), (page + 1) * PAGE_SIZE)));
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
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.layout_widget_item_daily);
        if (position >= rows.size()) {
            return row;
        }
        DataDay day = rows.get(position);
        row.setTextViewText(R.id.wfr_tv_item_day, DateTimeUtils.formatWithPattern(day.getTime() * 1000L, offsetMillis, "EEE dd"));
        row.setImageViewResource(R.id.wfr_iv_item_daily_icon, Utils.getWeatherIconRes(day.getIcon()));
        row.setTextViewText(R.id.wfr_tv_item_daily_max, WidgetHourlyFactory.formatTemperature(fahrenheit, day.getTemperatureMax()));
        row.setTextViewText(R.id.wfr_tv_item_daily_min, WidgetHourlyFactory.formatTemperature(fahrenheit, day.getTemperatureMin()));
        row.setOnClickFillInIntent(R.id.wfr_ll_item_daily, new Intent());
        return row;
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
