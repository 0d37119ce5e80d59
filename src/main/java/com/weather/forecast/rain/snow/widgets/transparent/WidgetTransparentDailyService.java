/*
 * Returns a WidgetForecastViewFactory, built from this service and the incoming intent, to supply
 * the collection views of the transparent widget.
 */
package com.weather.forecast.rain.snow.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

import dailyforecast.WidgetForecastViewFactory;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetForecastViewFactory(this, intent);
    }
}
