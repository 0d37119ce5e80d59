/*
 * Keeps the weather app's stored data in SharedPreferences, reached through PreferenceHelper,
 * SharedPreference and Preference, with objects turned to and from JSON by GsonHelper. The data
 * covers the saved address list with an optional current-location entry, famous and local city
 * lists, past search results, and weather and hourly weather entries per key. getAddressList
 * rebuilds a static cached list according to a change flag read from PreferenceHelper, then resets
 * that flag to IS_NO_UPDATE. Weather saves run on AsyncTask and stamp each key with a time in a
 * JSON key map, and saveMapKey prunes entries older than defaultDayToDel. getWeatherData starts
 * one-time migrations from an old single WEATHER_DATA blob and from old keys to the newer store,
 * and both migrations lock on syncConvertDate. searchLocal merges matches from cached searches,
 * famous cities and local cities off the main thread.
 */
package com.weather.forecast.rain.snow.database;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.BuildFlags;
import com.weather.forecast.rain.snow.models.FamousCity;
import com.weather.forecast.rain.snow.models.LocalCity;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;
import com.weather.forecast.rain.snow.models.search.SearchAddress;
import com.weather.forecast.rain.snow.models.search.SearchAddressEntity;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import json.GsonHelper;
import json.DataParseException;

public class ApplicationModules {

    /**
     * Preference key names; several of these stores also hold JSON maps rather than plain values.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String WEATHER_DATA_IS_FIRST_TIME = "WEATHER_DATA_IS_FIRST_TIME";
    private static final String WEATHER_DATA_IS_FIRST_TIME_V3 = "WEATHER_DATA_IS_FIRST_TIME_V3";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";
    /**
     * Lazily created by getInstance.
     */
    private static ApplicationModules applicationModules;
    /**
     * Age threshold in milliseconds, compared with differences of System.currentTimeMillis values,
     * both for starting a prune and for choosing which keys the prune removes.
     */
    private static final long defaultDayToDel = 706400000L;

    // bien cho lish danh sach dia chi
    private static List<Address> listAddress;

    /**
     * Combined list that getAddressList returns: the current address first when enabled, then the
     * entries of listAddress. Callers receive this static instance itself, not a copy.
     */
    private static List<Address> mListAddress;

    // bien cho vi tri hien tai
    private static Address currentAddress;

    // bien cho su thay doi cua danh sach dia chi/ vi tri
    public static int IS_NO_UPDATE = 0;
    public static int IS_NEED_UPDATE_CURRENT = 1;
    public static int IS_NEED_UPDATE_ALL = 2;

    /**
     * Shared lock object for the two migration tasks, so a blob conversion and a v3 copy never run
     * at the same time.
     */
    private static String syncConvertDate = "syncConvertDate";

    /**
     * Ham nay se lay ra dia chi co id tuong ung trong danh sach dia chi
     * luu trong tap tin cau hinh Shared Preferences
     */
    public static Address getAddressByID(Context context, String addressId) {
        // A null context or id gives null rather than an exception.
        if (context == null || addressId == null) {
            return null;
        }

        // The id is built from each address's lat/lng with Utils.getLocationKey, so addressId has
        // to come from the same function. An address without geometry, such as the current-location
        // placeholder, has no id and is skipped.
        List<Address> addressList = getAddressList(context);

        // No saved addresses means no match; null is returned.
        if (addressList == null || addressList.isEmpty()) {
            return null;
        }

        for (Address address : addressList) {
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                continue;
            }
            String id = Utils.getLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            if (id.equals(addressId)) {
                return address;
            }

        }
        return null;
    }

    /**
     * Ham nay se lay ra danh sach dia chi luu trong tap tin cau hinh Shared Preferences
     */

    public static List<Address> getAddressList(Context context) {
        // Locks on the class so two threads cannot rebuild the static lists at once and interleave
        // their adds.
        synchronized (ApplicationModules.class) {
            new PreferenceHelper();
            int signalChange = PreferenceHelper.getKeyWeatherDataCurAllChange(context);
            // neu khong thay doi
            if (signalChange == IS_NO_UPDATE) {

                // With no pending change, a non-empty cache is returned as is; a null or empty
                // cache falls through to the full rebuild in the try block below.
                if (mListAddress != null && mListAddress.size() != 0) {
                    return mListAddress;
                }
            }

            // truong hop can cap nhat vi tri hien tai hoac toan bo danh sach
            if (signalChange == IS_NEED_UPDATE_CURRENT || signalChange == IS_NEED_UPDATE_ALL) {
                // Clearing the old instance also empties any list a caller got from an earlier
                // call.
                if (mListAddress != null) {
                    mListAddress.clear();
                }
                mListAddress = new ArrayList<>();

                // Only the current address is reloaded here; the saved addresses are reused from
                // listAddress and are read from Preference only if they were never loaded.
                if (signalChange == IS_NEED_UPDATE_CURRENT) {
                    currentAddress = getCurrentAddress(context);
                    if (currentAddress == null || currentAddress.getGeometry() == null) {
                        // A stored address without geometry is replaced by a placeholder flagged
                        // isCurrentAddress, so the list still has a current-location slot that
                        // getAddressByID skips.
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }

                    if (listAddress == null) {
                        listAddress = new ArrayList<Address>();
                        listAddress.addAll(Preference.getAddressList(context));
                    }
                }

                // truong hop thay doi toan bo
                if (signalChange == IS_NEED_UPDATE_ALL) {
                    // Every saved address is reloaded, but a cached current address is kept and
                    // read again only when none is cached; unlike the branch above, a stored
                    // address without geometry is kept here.
                    if (listAddress != null) {
                        listAddress.clear();
                    }

                    listAddress = new ArrayList<>();
                    listAddress.addAll(Preference.getAddressList(context));
                    if (currentAddress == null) {
                        currentAddress = getCurrentAddress(context);
                    }
                    if (currentAddress == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                }

                // The current address goes into the list only when KEY_CURRENT_LOCATION is true,
                // and then always at index 0.
                if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                    mListAddress.add(currentAddress);
                }
                mListAddress.addAll(listAddress);
                // Resetting the flag makes the next call return this same list from the cache.
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);
                return mListAddress;
            }
            // Full rebuild, reached when the flag is IS_NO_UPDATE but the cache is empty, or when
            // the flag holds any value other than the three constants.
            try {
                if (listAddress != null) {
                    listAddress.clear();
                }
                listAddress = new ArrayList<Address>();
                mListAddress = new ArrayList<Address>();

                if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                    currentAddress = getCurrentAddress(context);
                    if (currentAddress == null || currentAddress.getGeometry() == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                    mListAddress.add(currentAddress);
                }

                listAddress.addAll(Preference.getAddressList(context));
                mListAddress.addAll(listAddress);
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, IS_NO_UPDATE);
                return mListAddress;
            } catch (Exception ex) {

                DebugLog.loge("ApplicationModules.getAddressList 2 = " + ex);
            }

            // Only reached when the full rebuild throws; the caller gets an empty list and the
            // flag is left unchanged.
            return new ArrayList<>();
        }
    }

    /**
     * Ham nay se lay ra dia chi hien tai
     */
    public static Address getCurrentAddress(Context context) {
        // Reads the JSON stored under KEY_OBJECT_ADDRESS as an Address; a missing value or a parse
        // failure is logged and gives null, which getAddressList replaces with a placeholder.
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type,
                    context);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return null;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Word-prefix match: a leading space is added to both sides, so the search text must start at
     * the beginning of a word of keyword. Example: keyword "New York" with search "yor" gives "
     * new york" containing " yor", true; search "ork" gives " ork", false. An empty or blank
     * search matches every keyword.
     */
    private boolean isMatch(String keyword, String searchName) {
        return (" " + keyword.toLowerCase()).contains(" " + (searchName.toLowerCase().trim()));
    }

    /**
     * Copies each key listed in the key map from the SharedPreference store into
     * PreferenceHelper's weather store. Keys with no old value are skipped, and a malformed key
     * map is logged and copies nothing.
     */
    private void loadV2toV3Data(Context context) {
        try {
            JSONObject jsonObject = new JSONObject(PreferenceHelper.getKeyMapWeatherData(context));
            Iterator<String> itKey = jsonObject.keys();
            while (itKey.hasNext()) {
                String key = itKey.next();
                String val = SharedPreference.getString(context, key, null);
                if (val != null) {
                    PreferenceHelper.saveWeatherData(context, key, val);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the key-to-timestamp map. When delOldData is set, entries older than
     * defaultDayToDel relative to value are removed from both weather stores and dropped from
     * the map. The given key is then stamped with value. Returns false on any failure.
     */
    private boolean saveMapKey(Context context, String key, long value, boolean delOldData) {
        try {
            Map<String, Long> map = new HashMap<String, Long>();
            JSONObject jsonObject = new JSONObject(PreferenceHelper.getKeyMapWeatherData(context));
            Iterator<String> itKey = jsonObject.keys();
            while (itKey.hasNext()) {
                String _key = itKey.next();
                // Map values must parse as Long; any other type throws, and the catch returns
                // false without writing the map.
                long _value = (Long) jsonObject.get(_key);
                // Example: with value = T, an entry stamped T - 706400001 differs by more than the
                // threshold and is removed, while one stamped T - 1000 is kept.
                if (delOldData && (value - _value) > defaultDayToDel) {
                    // del key
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove(_key).commit();
                    context.getSharedPreferences(PreferenceHelper.syncWeatherData, Context.MODE_PRIVATE).edit().remove(_key).commit();

                } else {
                    // keep
                    map.put(_key, _value);
                }
            }
            // The last-prune time moves forward only when a prune ran, so the next prune waits
            // another full threshold from now.
            if (delOldData) {
                PreferenceHelper.saveKeyMapLastUpdateWeatherData(context, value);
            }
            // Put after the loop, so the given key always carries the new stamp even if it was
            // just pruned.
            map.put(key, value);
            PreferenceHelper.saveKeyMapWeatherData(context, new JSONObject(map).toString());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Failures are logged and not rethrown.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        try {
            PreferenceHelper.clearHourlyWeatherData(context);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Gives an empty JSONObject for a null context or for stored text that does not parse.
     */
    public JSONObject getAddressSearched(Context context) {
        try {
            if (context != null) {
                String data = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(data);
            }
        } catch (Exception ex) {
        }
        return new JSONObject();
    }

    /**
     * A missing or empty stored string, a null context or a parse error all give an empty list;
     * parse errors are also logged.
     */
    public List<FamousCity> getFamousCities(Context context) {
        try {
            if (context != null) {
                String cities = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!cities.isEmpty()) {
                    List<FamousCity> lstCities = new ArrayList<>();
                    if (!cities.isEmpty()) {
                        Type type2 = new TypeToken<List<FamousCity>>() {
                        }.getType();
                        lstCities = new GsonHelper().fromJson(cities, type2);
                    }
                    return lstCities;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }

    /**
     * The key goes through String.valueOf, so it must produce the same string as the key given to
     * saveHourlyWeatherData; for example Integer 5 and "5" name the same entry. A missing entry or
     * a parse error gives null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object key) {
        if (context != null) {
            String resultData = PreferenceHelper.getHourlyWeatherData(String.valueOf(key), context);
            if (resultData != null) {
                try {
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    return (new GsonHelper()).fromJson(resultData,
                            type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A missing list gives an empty list; only DataParseException is caught here, and it is not
     * logged.
     */
    public List<LocalCity> getLocalCities(Context context) {
        try {
            if (context != null) {
                String cities = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!cities.isEmpty()) {
                    List<LocalCity> lstCities = new ArrayList<>();
                    if (!cities.isEmpty()) {
                        Type type2 = new TypeToken<List<LocalCity>>() {
                        }.getType();
                        lstCities = new GsonHelper().fromJson(cities, type2);
                    }
                    return lstCities;
                }
            }
        } catch (DataParseException e) {
        }
        return new ArrayList<>();
    }

    /**
     * A stored entry is parsed and returned. When none exists, this call may start one of the two
     * migrations and return data from the old blob or null.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        if (context != null) {
            String resultData = PreferenceHelper.getWeatherData(context, key);
            if (resultData != null) {
                try {
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    return (new GsonHelper()).fromJson(resultData,
                            type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // The first-time flag is cleared before the conversion is scheduled, so only
                    // this one call schedules it. The requested key is read straight from the
                    // blob, so this caller gets data before the background conversion finishes.
                    if (SharedPreference.getBoolean(context, WEATHER_DATA_IS_FIRST_TIME, true)) {
                        SharedPreference.setBoolean(context, WEATHER_DATA_IS_FIRST_TIME, false);
                        String oldData = SharedPreference.getString(context, WEATHER_DATA, "{}");
                        if (oldData != null && !oldData.equalsIgnoreCase("{}")) {
                            new AsyncTaskConvertNewWeatherData(context).execute(oldData);
                            JSONObject jsonObject = new JSONObject(oldData);
                            if (jsonObject.has(key)) {
                                DebugLog.logd("Exist data for: " + key);
                                Type type = new TypeToken<WeatherEntity>() {
                                }.getType();
                                return (new GsonHelper()).fromJson(jsonObject.get(key) + "", type);
                            }
                        }
                    } else if (SharedPreference.getBoolean(context, WEATHER_DATA_IS_FIRST_TIME_V3, true)) {
                        // Scheduled on every cache miss until the task sets the v3 flag to false;
                        // the shared lock makes repeated tasks run one after another.
                        new AsyncConvertToV3(context).execute();
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                } catch (OutOfMemoryError e) {
                    DebugLog.loge(e);
                }
            }
        }
        // Also returned when the key exists nowhere or while a migration is still running.
        return null;
    }

    /**
     * Replaces the whole stored list, and a null list writes nothing.
     */
    public void insertFamousCity(Context context, List<FamousCity> lstCites) {
        try {
            if (context != null && lstCites != null) {
                String citiesString = new GsonHelper().toJson(lstCites);
                DebugLog.logd("cities: " + lstCites.size());
                SharedPreference.setString(context, FAMOUS_CITIES, citiesString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void insertLocalCities(Context context, List<LocalCity> lstCites) {
        try {
            if (context != null && lstCites != null) {
                String citiesString = new GsonHelper().toJson(lstCites);
                SharedPreference.setString(context, LOCAL_CITIES, citiesString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the old blob into one stored entry per key and stamps every key with the current
     * time. Always returns true, even when parsing or writing fails partway.
     */
    public boolean loadAndSaveOldWeatherData(Context context, String oldData) {
        try {
            JSONObject jsonObject = new JSONObject(oldData);
            Iterator<String> itKey = jsonObject.keys();
            Map<String, Long> map = new HashMap<>();
            while (itKey.hasNext()) {
                String key = itKey.next();
                String val = jsonObject.get(key) + "";
                // The same flag as AsyncTaskSaveWeatherData, so converted entries land in the
                // store later reads use.
                if (BuildFlags.saveWeatherInSharedPreference) {
                    SharedPreference.setString(context, key, val);
                } else {
                    PreferenceHelper.saveWeatherData(context, key, val);
                }

                map.put(key, System.currentTimeMillis());
            }

            SharedPreference.setBoolean(context, WEATHER_DATA_IS_FIRST_TIME, false);
            // Replaces the whole key map with only the blob's keys, so stamps written before the
            // conversion are lost from the map.
            PreferenceHelper.saveKeyMapWeatherData(context, new JSONObject(map).toString());
            SharedPreference.setString(context, WEATHER_DATA, null);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return true;
    }

    /**
     * Keeps three JSON maps: an id to the stored result, a normalized address name to an id, and a
     * normalized query to an id.
     */
    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        try {
            if (context != null && searchAddress != null && searchAddress.results != null) {
                String oldData = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                String oldMapAddress = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                String oldMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH,
                        "{}");
                JSONObject rootData = new JSONObject(oldData);
                JSONObject mapAddressName = new JSONObject(oldMapAddress);
                JSONObject mapKeySearch = new JSONObject(oldMapKeySearch);

                for (int i = 0; i < searchAddress.results.size(); i++) {
                    String val = new GsonHelper().toJson(searchAddress.results.get(i));
                    // The id is latitude + "ll" + longitude; for example 21.03 and 105.85 give
                    // "21.03ll105.85".
                    StringBuilder key = new StringBuilder();
                    key.append(searchAddress.results.get(i).latitude + "");
                    key.append("ll");
                    key.append(searchAddress.results.get(i).longitude + "");
                    rootData.put(key.toString().trim(), new JSONObject(val));
                    mapAddressName.put(Utils.normalizeSearchText(searchAddress.results.get(i).address_name),
                            key.toString().trim());
                    // Every result of one query is written under the same query key, so the map
                    // keeps only the last result's id. For example, a query with three results
                    // maps to the third result.
                    mapKeySearch.put(Utils.normalizeSearchText(searchAddress.key), key.toString().trim());
                }
                DebugLog.logd("rootData: " + rootData);
                DebugLog.logd("mapAddressName: " + mapAddressName);
                DebugLog.logd("mapKeySearch: " + mapKeySearch);
                SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        } catch (OutOfMemoryError ot) {

        }
    }

    /**
     * Unlike saveWeatherData, this writes on the calling thread and keeps no time stamp in the key
     * map.
     */
    public void saveHourlyWeatherData(Context context, Object key, WeatherEntity weatherEntity) {
        try {
            if (context != null && weatherEntity != null) {
                String val = new GsonHelper().toJson(weatherEntity);
                PreferenceHelper.saveHourlyWeatherData(String.valueOf(key), val, context);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        try {
            // The lock covers only creating and queuing the task. execute uses AsyncTask's default
            // serial executor, so queued saves run one at a time after this returns.
            synchronized (this) {
                AsyncTaskSaveWeatherData asyncTaskSaveWeatherData = new AsyncTaskSaveWeatherData(context,
                        key, weatherEntity);
                asyncTaskSaveWeatherData.execute("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds matching cached search results to results. Ids found through both the name map and the
     * key map are collected in a set, so each is added once. An id with no stored entry is logged
     * and skipped.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String txtSearch,
                                                     List<Address> results) {
        try {
            JSONObject searchedAddressData = getAddressSearched(context);
            HashSet<String> hashSetOfKey = new HashSet<>();
            String oldMapAddress = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String oldMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(oldMapAddress);
            JSONObject mapKeySearch = new JSONObject(oldMapKeySearch);

            // tim trong Address_name
            Iterator<String> iterator = mapAddressName.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each name that matches adds its id; the set drops an id that the query map below
                // also finds.
                if (this.isMatch(key, Utils.normalizeSearchText(txtSearch))) {
                    hashSetOfKey.add(mapAddressName.getString(key));
                }
            }

            // tim trong KeySearch
            Iterator<String> iterator1 = mapKeySearch.keys();
            while (iterator1.hasNext()) {
                String key = iterator1.next();
                if (isMatch(key, Utils.normalizeSearchText(txtSearch))) {
                    hashSetOfKey.add(mapKeySearch.getString(key));
                }
            }

            DebugLog.loge("hashSet: " + hashSetOfKey);

            for (String key : hashSetOfKey) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity searchAddressEntity = (new GsonHelper()).fromJson(
                            searchedAddressData.getJSONObject(key) + "", type);
                    // The Address gets only a name and a lat/lng geometry, enough for
                    // Utils.getLocationKey to derive its id as getAddressByID does.
                    Address address = new Address();
                    Location location = new Location(searchAddressEntity.latitude,
                            searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    results.add(address);
                } catch (JSONException e) {
                    DebugLog.loge(e);
                }

            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void searchLocal(Context context, final String txtSearch,
                            final SearchLocalListener listener) {
        // Runs on the thread pool, so it can run at the same time as the serial save tasks.
        // Results come in order: cached searches, then famous cities, then local cities. A place
        // found in more than one source is added again each time.
        new AsyncTask<Object, Object, List<Address>>() {

            @Override
            protected List<Address> doInBackground(Object... params) {
                List<Address> results = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, txtSearch, results);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // The normalized query is matched against each city's search_name with the
                    // same word-prefix rule as cached searches.
                    if (isMatch(famousCities.get(i).search_name, Utils.normalizeSearchText(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude,
                                famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        results.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, Utils.normalizeSearchText(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude,
                                localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        results.add(address);
                    }
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // onPostExecute runs on the main thread. txtSearch is passed back so the listener
                // can tell which query these results belong to.
                super.onPostExecute(addresses);
                if (listener != null) {
                    listener.onSuccess(txtSearch, addresses);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface SearchLocalListener {
        void onSuccess(String keyword, List<Address> addresses);
    }

    private class AsyncTaskSaveWeatherData extends AsyncTask<String, Void, String> {

        private Context context;
        private String key;
        private WeatherEntity weatherEntity;


        public AsyncTaskSaveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
            this.context = context;
            this.key = key;
            this.weatherEntity = weatherEntity;
        }

        @Override
        protected void onPostExecute(String s) {
        }

        @Override
        protected String doInBackground(String... params) {
            if (context != null && weatherEntity != null) {
                try {
                    long currentTime = System.currentTimeMillis();
                    // The entity is stamped just before serialization, so the stored JSON carries
                    // the save time.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    String val = new GsonHelper().toJson(weatherEntity);
                    if (BuildFlags.saveWeatherInSharedPreference) {
                        SharedPreference.setString(context, key, val);
                    } else {
                        PreferenceHelper.saveWeatherData(context, key, val);
                    }

                    long lastTimeValue = PreferenceHelper.getKeyLastUpdateMapWeatherData(context);
                    boolean delOldData = false;
                    // The first save ever only records the time, so pruning can start no sooner
                    // than one full threshold later. Example: last = L and now = L + 706400001
                    // makes delOldData true.
                    if (lastTimeValue == 0) {
                        PreferenceHelper.saveKeyMapLastUpdateWeatherData(context, currentTime);
                    } else if ((currentTime - lastTimeValue) > defaultDayToDel) {
                        delOldData = true;
                    }
                    // Runs even when the entry went to the SharedPreference store, so the key map
                    // also lists keys in that store.
                    saveMapKey(context, key, currentTime, delOldData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ot) {
                }
            }

            return "";
        }


    }

    private class AsyncTaskConvertNewWeatherData extends AsyncTask<String, Void, String> {

        Context context;

        public AsyncTaskConvertNewWeatherData(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            synchronized (syncConvertDate) {
                // getWeatherData clears the first-time flag before scheduling this task, so the
                // blob itself is checked inside the lock: once converted it is gone, and only one
                // conversion can actually run.
                if (!SharedPreference.getString(context, WEATHER_DATA, "{}").equalsIgnoreCase("{}")) {
                    // The blob given to execute by getWeatherData, read before the blob was
                    // cleared.
                    String oldData = strings[0];
                    if (context != null && oldData != null) {
                        loadAndSaveOldWeatherData(context, oldData);
                    }
                }
                return "";
            }
        }
    }

    // convert to V3: chep du lieu cua cac key cu sang dinh dang moi
    private class AsyncConvertToV3 extends AsyncTask<String, Void, String> {

        Context context;

        public AsyncConvertToV3(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The same lock as the blob conversion, so this copy never reads the key map while the
            // conversion is rewriting it.
            synchronized (syncConvertDate) {
                loadV2toV3Data(context);
                // The flag is set even when loadV2toV3Data fails on a malformed key map, so the
                // copy is never tried again.
                SharedPreference.setBoolean(context, WEATHER_DATA_IS_FIRST_TIME_V3, false);
                return "";
            }
        }
    }
}
