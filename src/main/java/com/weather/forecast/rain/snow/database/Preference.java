/*
 * Keeps the user's saved locations as one JSON array of Address under WEATHER_LIST in a private
 * preferences file. Each change reads the whole list through getAddressList, edits that copy, and
 * writes it all back through saveDataBase. saveDataBase also sets the cur-all-change value in
 * PreferenceHelper to ApplicationModules.IS_NEED_UPDATE_ALL.
 */
package com.weather.forecast.rain.snow.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.weather.forecast.rain.snow.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import json.GsonHelper;

public class Preference {

    public static final String WEATHER_LIST = "WEATHER_LIST";
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";


    public static void addDataBase(Context context, Address address) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            addressList = new ArrayList<Address>();
        }
        addressList.add(address);
        saveDataBase(context, addressList);

    }


    /**
     * Removes only the first entry whose formatted address equals the argument. The list is saved,
     * and the update value set, even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String address) {
        List<Address> addresses = getAddressList(context);
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equals(address)) {
                    addresses.remove(i);
                    break;
                }
            }
            saveDataBase(context, addresses);
        }
    }

    /**
     * index must lie in 0..size-1; otherwise ArrayList.remove throws before anything is saved.
     */
    public static void removeDataBase(Context context, int index) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            addressList.remove(index);
            saveDataBase(context, addressList);
        }
    }

    public static void saveDataBase(Context context, List<Address> addressList) {
        try {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            GsonHelper gson = new GsonHelper();
            String jsonList = gson.toJson(addressList);
            editor.putString(WEATHER_LIST, jsonList);
            // apply() writes in the background. If toJson throws, the catch below is reached
            // first, so neither the list nor the update value is written.
            editor.apply();
            PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        try {

            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);

            if (pref.contains(WEATHER_LIST)) {
                String json = pref.getString(WEATHER_LIST, null);


                List<Address> addressList;

                GsonHelper gson = new GsonHelper();
                // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
                // callers may add to or remove from. Unparsable JSON ends in the catch and yields
                // an empty list.
                addressList = Arrays.asList(gson.fromJson(json, Address[].class));

                return new ArrayList<Address>(addressList);

            } else {
                return new ArrayList<Address>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Address>();
        }
    }
}
