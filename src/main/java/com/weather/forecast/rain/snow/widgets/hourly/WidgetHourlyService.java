/*
 * Hands the hourly widget list a new WidgetHourlyFactory, built from this service and the binding
 * intent.
 */
package com.weather.forecast.rain.snow.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widgetfactory.WidgetHourlyFactory;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetHourlyFactory(this, intent);
    }
}
