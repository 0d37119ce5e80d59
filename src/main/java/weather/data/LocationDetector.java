/*
 * Finds the device's location from its IP address in up to two steps. If no lookup key is stored
 * and none has been requested yet, requestApiKey fetches one through the proxy, saves it and
 * continues into detectLocation. detectLocation then queries the IP lookup and hands the raw
 * response to the WeatherCallback. Each step arms a ten-second timer on handler. Whichever comes
 * first, the answer or the timer, clears the flags, removes the timers and reports; every failure
 * carries code -101.
 */
package weather.data;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.BaseApplication;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

public class LocationDetector {
    /**
     * Set on the first key request and never cleared, so each instance asks for a key at most
     * once. A later detectLocation with no stored key queries with an empty key instead.
     */
    private boolean apiKeyRequested = false;
    private WeatherCallback listener;
    private RequestType locationRequestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * Created in the constructor, so the constructing thread needs a Looper. Both timeout tasks
     * are posted to and removed from it.
     */
    private Handler handler;
    private static int timeoutMillis = 10 * 1000;

    /**
     * True from sending either request until its answer or timeout is handled. isLocating reports
     * it.
     */
    private volatile boolean locating = false;
    /**
     * apiKeyIdle is false while the key request is pending, and networkIdle is false while the
     * lookup is pending. Each timer checks its flag, so a timer that fires after its answer has
     * arrived does nothing.
     */
    private volatile boolean apiKeyIdle = true;
    private volatile boolean networkIdle = true;

    public LocationDetector(WeatherCallback listener) {
        this.listener = listener;
        this.handler = new Handler();
    }

    private void requestApiKey(Context context) {
        apiKeyRequested = true;
        apiKeyIdle = false;
        locating = true;
        VolleyRequester requester = new VolleyRequester();
        String url = UrlBuilder.buildIpDetectUrl();
        // With hasLoading true, an earlier key request under the same tag is cancelled first.
        // apiKeyTimeoutTask cancels that same tag.
        requester.sendRequest(url, "REQUEST_TAG_GET_KEY", true, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                apiKeyIdle = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);
                if (isSuccess) {
                    String apiKey = String.valueOf(result);
                    DebugLog.loge("apiKey received");
                    // An empty body is refused. A Volley error is refused too: sendRequest hands
                    // over the error object, and its string form begins with its class name under
                    // com.android.volley.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // Preferences are written only when the key has changed.
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        // detectLocation now reads the stored key, finds it non-empty and goes
                        // straight to the lookup, arming its own timer.
                        detectLocation(context);
                    } else {
                        if (listener != null) {
                            locating = false;
                            listener.onFailure(locationRequestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onFailure(locationRequestType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        // The timer is armed after sending. Clearing both timers first keeps at most one pending.
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(apiKeyTimeoutTask, timeoutMillis);
        } catch (Exception ignored) {
        }
    }

    public void detectLocation(final Context context) {
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Example: a first call with nothing stored goes to requestApiKey. Once apiKeyRequested is
        // true, the lookup runs even with an empty key.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");
        networkIdle = false;
        locating = true;

        VolleyRequester requester = new VolleyRequester();
        String url = UrlBuilder.buildIpFindUrl(apiKey);
        // The lookup is not wrapped for the proxy, and its body is passed on undecoded.
        // networkTimeoutTask cancels this same tag.
        requester.sendRawRequest(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                locating = false;
                networkIdle = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);
                // Success needs the body to contain country_code. The raw string goes to onSuccess
                // unparsed, with an empty extraParam.
                if (isSuccess && String.valueOf(result).contains("country_code")) {
                    listener.onSuccess(locationRequestType, String.valueOf(result), "");
                } else {
                    if (listener != null) {
                        listener.onFailure(locationRequestType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, timeoutMillis);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fires after timeoutMillis while a location lookup is pending; the lookup is cancelled and
     * will not answer, so this task clears locating and networkIdle.
     */
    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!networkIdle) {
                locating = false;
                networkIdle = true;
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().cancelRequests("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onFailure(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Fires after timeoutMillis while the key request is pending; the request is cancelled and
     * will not answer, so this task clears locating.
     */
    Runnable apiKeyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyIdle) {
                locating = false;
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().cancelRequests("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onFailure(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    public boolean isLocating() {
        return locating;
    }
}
