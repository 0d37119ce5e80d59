/*
 * Persists, per widget id, which address that widget shows, as one JSON object kept in a shared
 * preference string keyed by widget id, each entry holding "address_id" and "address_position". It
 * also keeps per-process state: an in-memory map from widget id to address id, three public lists
 * and a persisted large-resolution flag. saveAddress reads the whole object, replaces one widget's
 * entry and writes it all back, and the getters parse the same string.
 */
package app.widget;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class WidgetAddressStore {

    private static Map cacheMap = new HashMap();
    /**
     * Maps a boxed widget id to an address id. An empty string marks a widget whose address was
     * cleared.
     */
    private static Map addressIds = new HashMap();

    public static List appWidgetList = new ArrayList();
    public static List hourlyPageQueue = new ArrayList();
    public static List dailyPageQueue = new ArrayList();

    /**
     * A new process has no widget refreshing yet: the refreshing map starts empty.
     */
    public static void init(Context context) {
        // Only the in-memory maps are cleared, and the persisted per-widget JSON is kept.
        cacheMap.clear();
        addressIds.clear();
    }

    /**
     * Drops the pending keys and list pages of an earlier run, so every widget asks again.
     */
    public static void reset(Context context) {
        appWidgetList.clear();
        hourlyPageQueue.clear();
        dailyPageQueue.clear();
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context,"com.weather.forecast.rain.snowLARGE_RESOLUTION",false);
    }

    public static void setLargeResolution(Context context,boolean isLargeResolution) {
        SharedPreference.setBoolean(context,"com.weather.forecast.rain.snowLARGE_RESOLUTION",isLargeResolution);
    }

    /**
     * Blanks the first widget entry whose id equals addressId and stops there because of the
     * break. The key stays in the map, so hasAddress then reports false for that widget.
     */
    public static void clearAddressId(String addressId) {
        Set set = addressIds.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Object keyInt = iterator.next();
            String id = (String) addressIds.get(keyInt);
            if (id.equals(addressId)) {
                addressIds.put(keyInt,"");
                break;
            }
        }
    }
    /**
     * Returns "" when the preference is empty, the JSON does not parse, or the widget entry or
     * field is missing. The exception is logged.
     */
    public static String getAddressId(Context context,int appWidgetId) {
        String addressId = "";
        try {
            String ids = SharedPreference.getString(context,"com.weather.forecast.rain.snow.WIDGET_APP_IDS","");
            JSONObject idsObject = new JSONObject((ids.isEmpty())?"{}":ids);
            JSONObject dataID = idsObject.getJSONObject(String.valueOf(appWidgetId));
            addressId = dataID.getString("address_id");
        } catch (Exception ee) {
            DebugLog.loge(ee);
        }
        return addressId;
    }
    /**
     * Returns -1 for the same failure cases as getAddressId, without logging.
     */
    public static int getAddressPosition(Context context,int appWidgetId) {
        int addressPosition = -1;
        try {
            String ids = SharedPreference.getString(context,"com.weather.forecast.rain.snow.WIDGET_APP_IDS","");
            JSONObject idsObject = new JSONObject((ids.isEmpty())?"{}":ids);
            JSONObject dataID = idsObject.getJSONObject(String.valueOf(appWidgetId));
            addressPosition = dataID.getInt("address_position");
        } catch (Exception ee) {
        }
        return addressPosition;
    }
    public static void putAddressId(int appWidgetId,String addressId) {
        addressIds.put(appWidgetId,addressId);
    }
    public static boolean hasAddress(int appWidgetId) {
        // True only when the widget has an entry and that entry is not the blank left by
        // clearAddressId.
        return addressIds.containsKey(appWidgetId) && !((String)addressIds.get(appWidgetId)).isEmpty();
    }

    /**
     * Entries for other widgets are kept, so with {"7":{...}} saved, saveAddress(context, 9, "k",
     * 1) leaves entries for both "7" and "9". Any failure is swallowed and nothing is written.
     */
    public static void saveAddress(Context context,int appWidgetId,String addressId,int addressPosition) {
        try {
            String ids = SharedPreference.getString(context,"com.weather.forecast.rain.snow.WIDGET_APP_IDS","");
            JSONObject idsObject = new JSONObject((ids.isEmpty())?"{}":ids);
            JSONObject dataID = new JSONObject();
            dataID.put("address_id",addressId);
            dataID.put("address_position",addressPosition);
            idsObject.put(String.valueOf(appWidgetId),dataID);
            SharedPreference.setString(context,"com.weather.forecast.rain.snow.WIDGET_APP_IDS",idsObject.toString());
        } catch (Exception ee) {
        }
    }
}
