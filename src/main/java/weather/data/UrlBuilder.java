/*
 * Builds the request URLs used by the weather and location code. Most builders write a query of
 * version, type, app_id and the target service's full URL, run it through Utils.encodeParam and
 * log the unencoded query. The encoded text then becomes the single param of a proxy endpoint.
 * buildIpFindUrl instead returns the IP lookup URL itself, for direct use with a stored key. Every
 * result passes through applyBaseUrlSetting, so a system property can swap the base without
 * touching the rest.
 */
package weather.data;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class UrlBuilder {
    /**
     * The setting: the system properties weather.api.url (the proxy) and weather.ip.url (the IP
     * lookup) replace the base URL written here; unset, the URL stands as written.
     */
    private static String applyBaseUrlSetting(String url, String base, String property) {
        // url must begin with base, as every caller's does, because the first base.length()
        // characters are cut off whatever they are. Example: take the proxy base (27 characters)
        // followed by /api.php?param=X. With weather.api.url set to B, the result is
        // B/api.php?param=X.
        return System.getProperty(property, base) + url.substring(base.length());
    }

    public static String buildReverseGeocodeUrl(double lat, double lng) {
        NumberFormat numberFormat = new DecimalFormat("#.####");
        // the formatted values are not used; the raw coordinates are appended below
        numberFormat.format(lat).replaceAll("\\,", ".");
        numberFormat.format(lng).replaceAll("\\,", ".");

        StringBuilder request = new StringBuilder();
        request.append("version=1");
        request.append("&");

        request.append("type=4");
        request.append("&");

        request.append("app_id=com.weather.forecast.rain.snow");

        request.append("&");
        request.append("request=");
        request.append("https://maps.googleapis.com/maps/api/geocode/json?");
        request.append("latlng=");
        // StringBuilder.append(double) always writes a dot, so lat 51.5 and lng -0.12 give
        // latlng=51.5,-0.12 in any locale.
        request.append(lat);
        request.append(",");
        request.append(lng);
        request.append("&");
        request.append("key=TOH_KEY");

        // The whole query, inner URL included, is encoded as one value. The log line shows the
        // form before encoding.
        String value = Utils.encodeParam(request.toString());
        DebugLog.logd("URL: " + request.toString());
        return applyBaseUrlSetting(("https://api.service.example/api.php?param=" + value).trim(), "https://api.service.example", "weather.api.url");
    }

    public static String buildForecastUrl(double lat, double lng) {
        NumberFormat numberFormat = new DecimalFormat("#.00");
        // the formatted values are not used; the raw coordinates are appended below
        numberFormat.format(lat).replaceAll("\\,", ".");
        numberFormat.format(lng).replaceAll("\\,", ".");
        StringBuilder request = new StringBuilder();
        request.append("version=1");
        request.append("&");

        request.append("type=8");
        request.append("&");

        request.append("app_id=com.weather.forecast.rain.snow");
        request.append("&");
        request.append("request=");
        request.append("https://api.forecast.io/forecast/TOH_KEY/");
        request.append(lat);
        request.append(",");
        request.append(lng);

        String lang = Utils.getLanguageCode();
        // The suffix is added only for a non-null, non-empty code. For example, fr gives
        // .../40.7,-74.0?lang=fr; with no code, the path ends at the coordinates.
        if (lang != null && !lang.isEmpty()) {
            request.append("?lang=" + lang);
        }

        String value = Utils.encodeParam(request.toString());
        DebugLog.logd("URL: " + request.toString());
        return applyBaseUrlSetting(("https://api.service.example/api.php?param=" + value).trim(), "https://api.service.example", "weather.api.url");
    }

    public static String buildForecastAtTimeUrl(double lat, double lng, long time) {
        StringBuilder request = new StringBuilder();
        request.append("version=1");
        request.append("&");

        request.append("type=9");
        request.append("&");

        request.append("app_id=com.weather.forecast.rain.snow");
        request.append("&");
        request.append("request=");
        request.append("https://api.forecast.io/forecast/TOH_KEY/");
        request.append(lat);
        request.append(",");
        request.append(lng);
        request.append(",");
        // time becomes a third path part after the coordinates, as in .../40.7,-74.0,1500000000,
        // and comes before any lang suffix.
        request.append(time);

        String lang = Utils.getLanguageCode();
        if (lang != null && !lang.isEmpty()) {
            request.append("?lang=" + lang);
        }

        String value = Utils.encodeParam(request.toString());
        DebugLog.logd("URL: " + request.toString());
        return applyBaseUrlSetting(("https://api.service.example/api.php?param=" + value).trim(), "https://api.service.example", "weather.api.url");
    }
    /**
     * Takes no input, so it returns the same URL on each call unless weather.api.url changes.
     * LocationDetector treats the answer as the lookup key.
     */
    public static String buildIpDetectUrl() {
        StringBuilder request = new StringBuilder();
        request.append("version=1");
        request.append("&");
        request.append("type=1");
        request.append("&");
        request.append("app_id=com.weather.forecast.rain.snow");
        request.append("&");
        request.append("request=");
        request.append("https://ipfind.co/me?auth=");
        request.append("TOH_KEY");
        String value = Utils.encodeParam(request.toString());
        DebugLog.logd("URL: " + request.toString());
        return applyBaseUrlSetting(("https://api.service.example/api.php?param=" + value).trim(), "https://api.service.example", "weather.api.url");
    }

    /**
     * apiKey is appended as given, without encoding, so an empty key leaves the URL ending in
     * auth=. The URL is not wrapped for the proxy, and its base is swapped through weather.ip.url
     * instead.
     */
    public static String buildIpFindUrl(String apiKey) {
        StringBuilder request = new StringBuilder();
        request.append("https://ipfind.co/me?auth=");
        request.append(apiKey);
        return applyBaseUrlSetting(request.toString(), "https://ipfind.co", "weather.ip.url");
    }

    public static String buildAddressGeocodeUrl(String address){
        StringBuilder request = new StringBuilder();
        request.append("version=1");
        request.append("&");

        request.append("type=4");
        request.append("&");

        request.append("app_id=com.weather.forecast.rain.snow");

        request.append("&");
        request.append("request=");
        request.append("https://maps.googleapis.com/maps/api/geocode/json?");
        request.append("address=");
        // The address is encoded on its own here, and then again with the rest of the query by
        // encodeParam, so it reaches the proxy encoded twice.
        request.append(Utils.encodeUrl(address));
        request.append("&");
        request.append("key=TOH_KEY");

        String value = Utils.encodeParam(request.toString());
        DebugLog.logd("URL: " + request.toString());
        return applyBaseUrlSetting(("https://api.service.example/api.php?param=" + value).trim(), "https://api.service.example", "weather.api.url");
    }
}
