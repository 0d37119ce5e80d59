/*
 * Opens the Play Store for the developer's app list or this app's rating page, and builds a share
 * chooser aimed at a fixed list of social and mail apps. Store links try the market scheme first
 * and fall back to the web store page.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareUtils {

	public static void openMoreApps(Context context) {
		// A stored MORE_APPS_INFO value replaces the default developer path. Either way, the path
		// is appended after the market or web store prefix.
		String urlCat = SharedPreference.getString(context, "MORE_APPS_INFO", "");
		
		if (urlCat.isEmpty())
			urlCat = "developer?id=example+apps+studio";
		
		Intent push = new Intent(Intent.ACTION_VIEW);
		push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			push.setData(Uri.parse("market://" + urlCat));
		    context.startActivity(push);
		} 
		catch(ActivityNotFoundException errA) {
			try {
				push.setData(Uri.parse("https://play.google.com/store/apps/" + urlCat));
				context.startActivity(push);
			} catch (Exception errR) {

			}
		}
		return;
	}
	
	public static void openRateApp(Context context) {
		Intent push = new Intent(android.content.Intent.ACTION_VIEW);
		push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			push.setData(Uri.parse("market://details?id=com.weather.forecast.rain.snow"));
		    context.startActivity(push);
		} 
		catch(ActivityNotFoundException errA) {
			try {
				push.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.rain.snow"));
				context.startActivity(push);
			} catch (Exception errR) {
				
			}
		}
	}
	
	/**
	 * Finds the first app that accepts a text share and whose package or activity class name,
	 * lower-cased, contains appName. That intent gets the share text and is locked to the app's
	 * package. Returns null if nothing matches.
	 */
	private static Intent createShareIntent(Context context, String appName) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (appName.equals("gmail"))
			shareIntent.setType("*/*");
		else 
			shareIntent.setType("text/plain");
		 
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, 0);
		if (appList.isEmpty()) { return null; }     
		 
		boolean appFound = false;
		for (ResolveInfo resolveInfo : appList) {
			String packageName = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;
			if (! (packageName.toLowerCase().contains(appName)
				|| className.toLowerCase().contains(appName)))
				continue;
				
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
			shareIntent.putExtra(Intent.EXTRA_TEXT, 
								"http://play.google.com/store/apps/details?id=com.weather.forecast.rain.snow");
			shareIntent.setPackage(packageName);
			appFound = true;
			break;
		}
		
		if (appFound)
			return shareIntent;
		else
			return null;
	}
	
	public static void shareApp(Context context) {
		if (context == null)
			return;
		
		// The first match in this order becomes the chooser's main target, and the rest are passed
		// as extra initial intents. Name matching is by substring, so "line" matches any package
		// or class name containing "line".
		String appStr[] = { "facebook", "twitter", "plus", "line", "zalo", "gmail" };
			List<Intent> targetedShareIntents = new ArrayList<>();
			for (String s : appStr) {
				Intent intent = createShareIntent(context, s);
				if (intent != null)
					targetedShareIntents.add(intent);
			}
			
			// With no matching app, sharing does nothing; the generic chooser is not shown.
			if (targetedShareIntents.isEmpty())
				return;
				
			try {
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
				chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
					targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
				context.startActivity(chooserIntent);
			}
			catch (Exception e) { }
	}
}
