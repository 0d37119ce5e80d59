/*
 * Wraps the platform Notification.Builder constructor, returning a builder bound to the given
 * context and channel id.
 */
package com.weather.forecast.rain.snow.service;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

	public static Notification.Builder createBuilder(Context context, String channelId) {
		return new Notification.Builder(context, channelId);
	}

}
