/*
 * Keeps each home-screen widget pointed at one entry of the app's saved address list and lets the
 * user step through that list. selectAddress clamps a requested position into range and records
 * it, while nextAddress and previousAddress read the stored position, move one step with
 * wraparound and record the new address key and position through WidgetAddressStore. Both stepping
 * methods then broadcast an update to the instances of the given widget class so they redraw with
 * the new choice.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.List;

public class WidgetAddressController {

	/**
	 * The position is clamped into the list, so with 3 addresses a request for 5 becomes 2 and -1
	 * becomes 0. The stored key is built from the address coordinates by Utils.getLocationKey.
	 * Null comes back when the list is empty or when reading the geometry throws.
	 */
	public Address selectAddress(Context context, int addressPosition, int appWidgetId) {

		List<Address> addresses = ApplicationModules.getAddressList(context);
		if (!addresses.isEmpty()) {
			if (addressPosition < 0) {
				addressPosition = 0;
			}
			if (addressPosition >= addresses.size()) {
				addressPosition = addresses.size() - 1;
			}
			try {
				final Address address = addresses.get(addressPosition);
				WidgetAddressStore.saveAddress(context, appWidgetId,
						Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng())
						,addressPosition);

				return address;

			} catch (Exception ee) {
				return null;
			}
		} else {
			// With no addresses the widget's record is overwritten with an empty key at position
			// 0.
			WidgetAddressStore.saveAddress(context, appWidgetId,"",0);
		}
		return null;
	}

	public WeatherEntity getWeather(final Context context, String addressId) {
		return ApplicationModules.getInstance().getWeatherData(context, addressId);
	}
	public void nextAddress(Context context, int appWidgetId,Class<?> widgetClass) {
		List<Address> addresses = ApplicationModules.getAddressList(context);
		int addressPosition = WidgetAddressStore.getAddressPosition(context, appWidgetId);
		DebugLog.loge("["+appWidgetId+"]: "+addressPosition);
		if (!addresses.isEmpty()) {
			// A position at or past the last index wraps to 0, so with 3 addresses a stored 2
			// becomes 0. A widget with no record reads as -1, takes the else branch and is
			// incremented to 0.
			if (addressPosition >= (addresses.size() - 1)) {
				Address address = addresses.get(0);
				WidgetAddressStore.saveAddress(context,
						appWidgetId,Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),0);

			} else {
				addressPosition ++;
				Address address = addresses.get(addressPosition);
				WidgetAddressStore.saveAddress(context,
						appWidgetId,Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),addressPosition);
			}
		}
		// The broadcast is sent even when the list is empty, so the widgets still redraw.
		notifyWidgetUpdate(context,widgetClass);
		DebugLog.loge("-> ["+appWidgetId+"]: "+WidgetAddressStore.getAddressPosition(context, appWidgetId));
	}

	public void previousAddress(Context context, int appWidgetId,Class<?> widgetClass) {
		List<Address> addresses = ApplicationModules.getAddressList(context);
		int addressPosition = WidgetAddressStore.getAddressPosition(context, appWidgetId);
		DebugLog.loge("["+appWidgetId+"]: "+addressPosition);
		if (!addresses.isEmpty()) {
			// Position 0, a missing record (-1) or an index beyond a list that has shrunk all wrap
			// to the last entry. With 3 addresses a stored 0 becomes 2, and a stored 2 becomes 1.
			if (addressPosition <= 0 || (addressPosition) > (addresses.size() - 1)) {
				Address address = addresses.get(addresses.size() - 1);
				WidgetAddressStore.saveAddress(context,
						appWidgetId,Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),(addresses.size() - 1));

			} else {
				Address address = addresses.get(--addressPosition);
				WidgetAddressStore.saveAddress(context,
						appWidgetId,Utils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()),addressPosition);
			}
		}
		notifyWidgetUpdate(context,widgetClass);
		DebugLog.loge("-> ["+appWidgetId+"]: "+WidgetAddressStore.getAddressPosition(context, appWidgetId));
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE carrying the ids of every placed instance of widgetClass.
	 * Nothing is sent when no instance is placed.
	 */
	public void notifyWidgetUpdate(Context context,Class<?> widgetClass) {
		Intent intent = new Intent(context,widgetClass);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context,widgetClass));
		if(ids != null && ids.length > 0) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}
	}
}
