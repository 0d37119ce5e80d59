/*
 * Hands the daily widget list a new WidgetDailyFactory, built from this service and the binding
 * intent.
 */
package com.weather.forecast.rain.snow.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widgetfactory.WidgetDailyFactory;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDailyFactory(this, intent);
    }
}
