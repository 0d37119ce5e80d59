/*
 * Seeds the city tables from a delimited text dump and caches reverse-geocoded places in
 * preferences. The text is parsed and the rows are inserted on RxJava's io scheduler, with
 * completion observed on the main thread. Geo places are kept as one JSON object in the
 * "GEO_PLACES" preference, keyed by "lat,lon". saveGeoPlace writes to that object and
 * getCachedGeoPlace reads from it, so both must build the key the same way.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.FamousCity;
import com.weather.forecast.rain.snow.models.GeoPlace;
import com.weather.forecast.rain.snow.models.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class PlaceUtils {
	
	/**
	 * Seeds local cities only when the country code is in CountryCodes.localCityCountryCodes
	 * (case-insensitive) and the table is still empty, so repeat calls do nothing. Exceptions are
	 * logged, not rethrown.
	 */
	public static void initLocalCitiesIfNeeded(Context context, String countryCode) {
		try {
			if (context == null || countryCode == null || countryCode.isEmpty()) 
				return;
			// Stays true unless the country code matches one of the local-city codes, ignoring
			// case. For example, "gb" matches "GB".
			boolean onIgnore = true;
			for(int i = 0; i < CountryCodes.localCityCountryCodes.length; i++) {
				String cCode = CountryCodes.localCityCountryCodes[i];
				if (cCode.equalsIgnoreCase(countryCode)) {
					onIgnore = false;
					break;
				}
			}
			if (onIgnore)
				return;
			
			// Any existing local city means the table was already seeded, so seeding never runs
			// twice.
			List<LocalCity> cities = ApplicationModules.getInstance().getLocalCities(context);
			if (cities != null && !cities.isEmpty())
				return;
			
			insertLocalCitiesAsync(context, Utils.getCitiesData(context, countryCode));
		}
		catch(Exception err) {
			DebugLog.loge(err);
		}
	}


	/**
	 * The key is the lat and lon strings joined by a comma. It must match exactly the text
	 * saveGeoPlace built, so "21.0" and "21.00" are different keys. Returns null when the key is
	 * missing or parsing fails.
	 */
	public static GeoPlace getCachedGeoPlace(Context context, String lat, String lon) {
		StringBuilder place = new StringBuilder();
		String json = SharedPreference.getString(context, "GEO_PLACES", "{}");
		place.append(lat).append(",").append(lon);
		try {
			JSONObject object = new JSONObject(json);
			if (object.has(place.toString().trim())) {
				JSONObject json1 = object.getJSONObject(place.toString().trim());
				Type geoType = new TypeToken<GeoPlace>(){}.getType();
				GeoPlace geoPlace = new Gson().fromJson(String.valueOf(json1), geoType);
				DebugLog.loge("Get Place:\n" + json1);
				return geoPlace;
			}
		}
		catch (Exception err) {
			DebugLog.loge(err);
		}
		return null;
	}

	/**
	 * Parsing and the database insert run on the io scheduler, and the result is
	 * delivered on the main thread.
	 */
	public static void insertFamousCitiesAsync(Context context, String citiesText) {
		// The emitter emits true, then completes, or reports an error. The empty onNext handler
		// ignores the value.
		Observable.create(emitter -> insertFamousCities(citiesText, context, emitter))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(PlaceUtils::onFamousCitiesInserted);
	}


	public static void insertLocalCitiesAsync(Context context, String citiesText) {
		Observable.create(emitter -> insertLocalCities(context, citiesText, emitter))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(PlaceUtils::onLocalCitiesInserted);
	
	}

	/**
	 * Records are separated by "[dev]" and fields by ";", with every double quote removed. Field 0
	 * is skipped, then come country, city, latitude and longitude. For example,
	 * "0";"France";"Paris";"48.85";"2.35" becomes "Paris, France".
	 */
	private static void insertFamousCities(String citiesText, Context context, ObservableEmitter emitter) {
		try {
			DebugLog.logd("insertFamousCities: \n" + citiesText);
			if (context != null && citiesText != null && !citiesText.isEmpty()) {
				String delimiter = "\\[dev\\]";
				String[] citiesArray = citiesText.split(delimiter);
				List<FamousCity> cities = new ArrayList<>();
				// A bad number skips only that record. A record with fewer than five fields
				// instead throws an index exception to the outer catch, so nothing from the batch
				// is inserted.
				for (int i = 0; i < citiesArray.length; i++) {
					try {
						delimiter = "\\;";
						String[] cityData = citiesArray[i].split(delimiter);
						String countryName = cityData[1].replaceAll("\"", "");
						String cityName = cityData[2].replaceAll("\"", "");
						String addressName = (cityName + ", " + countryName);
						double latitude = Double.parseDouble(cityData[3].replaceAll("\"", ""));
						double longitude = Double.parseDouble(cityData[4].replaceAll("\"", ""));
						
						// When city and country are the same name, the address is the single name,
						// for example "Singapore" rather than "Singapore, Singapore".
						if (cityName.equals(countryName))
							addressName = countryName;

						FamousCity city = new FamousCity();
						city.address_name = addressName;
						city.search_name = Utils.normalizeSearchText(addressName);
						city.city_name = cityName;
						city.country_name = countryName;
						city.latitude = latitude;
						city.longitude = longitude;
						cities.add(city);
					} catch (NumberFormatException err) {
						DebugLog.loge(err);
					}
				}
				ApplicationModules.getInstance().insertFamousCity(context, cities);
			}
			// Emits true even when nothing was parsed, for example for null or empty text.
			emitter.onNext(true);	
		} 
		catch(Exception err1) {
			DebugLog.loge(err1);
			emitter.onError(err1);
		}
		// After onError, RxJava's create emitter drops this onComplete, so the stream ends only
		// once.
		emitter.onComplete();
	}

	private static void onFamousCitiesInserted(Object result) {

	}

	/**
	 * Uses the same record format as insertFamousCities, but always builds the address as "city,
	 * country", even when both names are the same.
	 */
	private static void insertLocalCities(Context context, String citiesText, ObservableEmitter emitter) {
		try {
			if (context != null && citiesText != null && !citiesText.isEmpty()) {
				String delimiter = "\\[dev\\]";
				String[] citiesArray = citiesText.split(delimiter);
				List<LocalCity> cities = new ArrayList<>();
				for (int i = 0; i < citiesArray.length; i++) {
					try {
						delimiter = "\\;";
						String[] cityData = citiesArray[i].split(delimiter);
						String countryName = cityData[1].replaceAll("\"", "");
						String cityName = cityData[2].replaceAll("\"", "");
						String addressName = (cityName + ", " + countryName);
						double latitude = Double.parseDouble(cityData[3].replaceAll("\"", ""));
						double longitude = Double.parseDouble(cityData[4].replaceAll("\"", ""));
						
						LocalCity city = new LocalCity();
						city.address_name = addressName;
						city.search_name = Utils.normalizeSearchText(addressName);
						city.city_name = cityName;
						city.country_name = countryName;
						city.latitude = latitude;
						city.longitude = longitude;
						cities.add(city);
					} catch (NumberFormatException err) {
						DebugLog.loge(err);
					}
				}
				ApplicationModules.getInstance().insertLocalCities(context, cities);
			}
			emitter.onNext(true);	
		} 
		catch(Exception err) {
			DebugLog.loge(err);
			emitter.onError(err);
		}
		emitter.onComplete();
	}

	private static void onLocalCitiesInserted(Object result) {

	}

	/**
	 * Reads the whole GEO_PLACES object, adds the place under its "latitude,longitude" key only if
	 * that key is absent, and writes the object back. The first place saved for a coordinate is
	 * kept.
	 */
	public static void saveGeoPlace(Context context, GeoPlace place) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String json = SharedPreference.getString(context, "GEO_PLACES", "{}");
				try {
					JSONObject object = new JSONObject(json);
					StringBuilder placeStr = new StringBuilder();
					placeStr.append(place.latitude).append(",").append(place.longitude);
					if (!object.has(placeStr.toString().trim())) {
						JSONObject placeJson = new JSONObject(new Gson().toJson(place));
						DebugLog.loge("Save Place:\n" + placeJson.toString());
						
						object.put(placeStr.toString().trim(),placeJson);
						//save back to the preference
						SharedPreference.setString(context, "GEO_PLACES", object.toString());
					}
				}
				catch (Exception err) {
					DebugLog.loge(err);
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
