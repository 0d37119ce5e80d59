package widgetfactory;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import app.widget.WidgetAddressStore;

/**
 * Rows of a widget's list from the forecast of the widget's location, one page at a time. A tap on
 * a row goes through the list's template, which queues the widget id in the list's page queue; the
 * next data change turns to the next page, wrapping round.
 */
abstract class WidgetListFactory<T> implements RemoteViewsService.RemoteViewsFactory {

    protected final Context context;
    private final int appWidgetId;
    private final List<String> pageQueue;
    private final int pageSize;
    private final int rowLayout;
    private final List<T> rows = new ArrayList<>();
    private int page = 0;
    protected int offsetMillis;
    protected boolean fahrenheit;

    WidgetListFactory(Context context, Intent intent, List<String> pageQueue, int pageSize, int rowLayout) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.pageQueue = pageQueue;
        this.pageSize = pageSize;
        this.rowLayout = rowLayout;
    }

    /** The entity's rows for this list, or null when it has none. */
    protected abstract List<T> rowsOf(WeatherEntity entity);

    protected abstract void bind(RemoteViews row, T item);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // remove drops one copy at a time, so each queued copy of this widget's id turns one page.
        // This consumes every tap made since the last change.
        while (pageQueue.remove(String.valueOf(appWidgetId))) {
            page++;
        }
        // Cleared first, so a missing entity or a null row list leaves the widget with no rows.
        rows.clear();
        WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(context, WidgetAddressStore.getAddressId(context, appWidgetId));
        List<T> all = entity == null ? null : rowsOf(entity);
        if (all == null) {
            return;
        }
        offsetMillis = DateTimeUtils.getOffsetMillis(entity);
        fahrenheit = Utils.isFahrenheit(context);
        // Ceiling division: 12 rows at 5 a page make 3 pages.
        int pages = (all.size() + pageSize - 1) / pageSize;
        if (pages == 0) {
            return;
        }
        // Wraps round: page 3 of 3 pages becomes page 0. This also keeps page small however many
        // taps were queued.
        page %= pages;
        // For page 2 of 12 rows this copies subList(10, 12), the last two rows.
        rows.addAll(all.subList(page * pageSize, Math.min(all.size(), (page + 1) * pageSize)));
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
        RemoteViews row = new RemoteViews(context.getPackageName(), rowLayout);
        // A position past the loaded rows gets the bare row layout instead of failing.
        if (position < rows.size()) {
            bind(row, rows.get(position));
        }
        return row;
    }

    /**
     * Data is in °F; like the providers, the value is rounded before and after conversion.
     */
    String formatTemperature(double temperature) {
        if (fahrenheit) {
            return Math.round(temperature) + "°";
        }
        // Rounding first makes 71.6 convert as 72, the same as the whole number the providers
        // show.
        return Math.round(Utils.convertFahrenheitToCelsius(Math.round(temperature))) + "°";
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the platform use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the page turns; hasStableIds is false to match.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
