package weather.data;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.BaseApplication;
import com.weather.forecast.rain.snow.utils.Utils;

/**
 * Wraps the full forecast and the forecast-at-time requests, each with its own busy flag, handler
 * and ten second timeout.
 */
public class WeatherRequester {
    private WeatherCallback listener;
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private Handler handler ;
    private Handler hourlyHandler;
    private boolean loading = false;
    private boolean loadingHourly = false;
    /**
     * Passed back, as it was when the request was sent, as the third argument of onSuccess for
     * full forecast results.
     */
    private String extraParam = "";

    public WeatherRequester(WeatherCallback listener){
        this.listener = listener;
    }

     public WeatherRequester(RequestType requestType, WeatherCallback listener){
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * Guards on loading, so a second full forecast is refused while one is pending; an hourly
     * request does not block it.
     */
    private void fetchWeather(double lat, double lng) {
        if (loading) {
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
            return;
        }
        // Set before sending so a second call while this one is pending gets onFailure instead of
        // a duplicate request, and so the timeout task reports a request left unanswered.
        loading = true;
        final String requestParam = extraParam;
        VolleyRequester requester = new VolleyRequester();
        String url = UrlBuilder.buildForecastUrl(lat, lng);
        requester.sendRequest(url, "GET_WEATHER_DATA" + requestType.toString(), true, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                // Cleared before any check so the timeout task stays silent once a result has
                // arrived.
                loading = false;
                if (isSuccess){
                    String data = String.valueOf(result);
                    // A body is only accepted if it mentions both "timezone" and "hourly";
                    // anything else, including an error object turned to text, is reported as
                    // failure.
                    if (!data.isEmpty() && data.contains("timezone") && data.contains("hourly")){
                        if (listener != null){
                            listener.onSuccess(requestType, data, requestParam);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure(requestType, -101, "");
                }
            }
        });

        // The handler is created lazily on first use, so this must run on a thread with a Looper.
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first means repeated calls keep one pending timeout, restarted at ten seconds.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10 * 1000);
    }

    /**
     * time is passed back as the extraParam of onSuccess so the caller can match a result to the
     * instant it asked for.
     */
    public void fetchWeatherHourly(double lat, double lng, long time) {
        if (loadingHourly) {
            if (listener != null) {
                listener.onFailure(hourlyRequestType, -101, "");
            }
            return;
        }
        // Set before sending so a second call while this one is pending gets onFailure instead of
        // a duplicate request.
        loadingHourly = true;
        VolleyRequester requester = new VolleyRequester();
        String url = UrlBuilder.buildForecastAtTimeUrl(lat, lng, time);
        requester.sendRequest(url, "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                loadingHourly = false;
                if (isSuccess){
                    String data = String.valueOf(result);
                    if (!data.isEmpty() && data.contains("timezone") && data.contains("hourly")){
                        if (listener != null){
                            listener.onSuccess(hourlyRequestType, data, String.valueOf(time));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onFailure(hourlyRequestType, -101, "");
                }
            }
        });

        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }
        hourlyHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyHandler.postDelayed(hourlyTimeoutTask, 10 * 1000);
    }
    /**
     * Reports failure only if loading is still true after ten seconds, and clears it so the next
     * request goes out; the request itself may still answer later, giving a second callback.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                loading = false;
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().cancelRequests("GET_WEATHER_DATA");
                if (listener != null) {
                    listener.onFailure(requestType, -101, "");
                }
            }
        }
    };
    /**
     * Dispatches the hourly tag and reports failure if no result cleared loadingHourly within ten
     * seconds.
     */
    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadingHourly) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().cancelRequests("GET_WEATHER_DATA_HOURLY");
                if (listener != null) {
                    listener.onFailure(hourlyRequestType, -101, "");
                }
            }
        }
    };
    /**
     * A lastUpdated under ten minutes old, for example 4 minutes, is refused with onFailure; zero
     * or negative always fetches.
     */
    public void requestWeather(double lat, double lng, long lastUpdated) {
        DebugLog.loge("getWeatherData");
        if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 10 * 60 * 1000) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " + "\nCurrent Time: " + Utils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + Utils.formatTime(lastUpdated, "HH:mm:ss"));
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
            return;
        }

        fetchWeather(lat, lng);
    }

   /**
    * Same ten minute throttle as requestWeather, logged at error level.
    */
   public void requestWeatherLimited(double lat, double lng, long updatedAt) {
       if (updatedAt > 0 && System.currentTimeMillis() - updatedAt < 10 * 60 * 1000) {
           Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " + "\nCurrent Time: " + Utils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + Utils.formatTime(updatedAt, "HH:mm:ss"));
           if (listener != null) {
               listener.onFailure(requestType, -101, "");
           }
           return;
       }

       fetchWeather(lat, lng);
    }

    /**
     * Lets the caller clear loading, for example after a failure, so the next request goes out.
     */
    public void setLoading(boolean b){
        loading = b;
    }

    public void setExtraParam(String extraParam){
       this.extraParam = extraParam;
    }
}
