package dailyforecast;

import android.content.Context;
import android.content.Intent;

import widgetfactory.WidgetDailyFactory;

/**
 * The daily rows for WidgetTransparentDailyService: the same rows and paging as the daily list.
 */
public class WidgetForecastViewFactory extends WidgetDailyFactory {

    public WidgetForecastViewFactory(Context context, Intent intent) {
        // Uses the daily queue, the page size of 4 and the row layout of WidgetDailyFactory as
        // they are.
        super(context, intent);
    }
}
