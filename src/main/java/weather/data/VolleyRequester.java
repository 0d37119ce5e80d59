/*
 * Sends GET requests through the application's shared Volley queue, each under a tag that
 * cancelRequests can target. Each of the four senders builds a StringRequest that reads the body
 * as UTF-8 and turns off caching. It may first cancel pending requests with the same tag, and then
 * submits. The senders differ in what reaches the caller. sendRequest hands decoded text, or the
 * error object, to a ResultCallback. sendRequestWithCallback and sendRequestWithTag hand decoded
 * text or a mapped error code to a WeatherCallback. sendRawRequest hands over the undecoded body,
 * or a string for errors.
 */
package weather.data;

import android.content.Context;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.BaseApplication;
import com.weather.forecast.rain.snow.utils.Utils;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

public class VolleyRequester {
    public void sendRequest(String url, String requestTag, final boolean hasLoading, final ResultCallback callback) {
        // The raw Listener type delivers Object, so the response is cast to String. Callers see
        // the decodeResponse output, with null turned into an empty string.
        final StringRequest coreRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String response =(String)o;
                response = Utils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null){
                    callback.onResult(true,response == null ? "": response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The VolleyError object itself is the result; String.valueOf on it gives its
                // class name and message.
                if (callback != null) {
                    callback.onResult(true, volleyError);
                }
            }
        }) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // Body bytes are always read as UTF-8, whatever charset the headers name.
                    String json = new String(response.data, "UTF-8");
                    // parseCacheHeaders builds the cache entry Volley expects, but
                    // setShouldCache(false) keeps it from being stored.
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // A 10-second socket timeout with no retries and zero backoff means one attempt and then a
        // TimeoutError.
        coreRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,0,0));
        // setShouldCache(false) is applied to every request before it is submitted.
        coreRequest.setShouldCache(false);
        try {
            if (hasLoading) {
                // Requests with this tag are cancelled before submitting; the timeout tasks cancel
                // the same tag.
                BaseApplication.getInstance().cancelRequests(requestTag);
            }
            // The request is queued under requestTag, the handle that cancelRequests uses. If the
            // application instance or the queue throws, the exception is swallowed and no callback
            // ever runs.
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    /**
     * Works like sendRequest, but answers go to a WeatherCallback tagged with type, and errors
     * become numeric codes.
     */
    public void sendRequestWithCallback(String url, String requestTag, final boolean hasLoading, final WeatherCallback callback, final RequestType type) {
        final StringRequest coreRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String response =(String) o;
                response = Utils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null){
                    // Success always carries an empty extraParam. Unlike in sendRequest, a null
                    // decode result is passed on as null.
                    callback.onSuccess(type, response, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("VolleyError", volleyError.toString());
                // Error types outside the five mapped ones, such as a parse error, report -101.
                if (callback != null) {
                    // Order matters: in Volley, NoConnectionError extends NetworkError. Testing
                    // NetworkError first would report 102 for a lost connection instead of 201.
                    if (volleyError instanceof TimeoutError) {
                        callback.onFailure(type, 408, "Network Error");
                    } else if (volleyError instanceof NoConnectionError) {
                        callback.onFailure(type, 201, "Network Error");
                    } else if (volleyError instanceof AuthFailureError) {
                        callback.onFailure(type, 401, "Network Error");
                    } else if (volleyError instanceof ServerError) {
                        callback.onFailure(type, 100, "Network Error");
                    } else if (volleyError instanceof NetworkError) {
                        callback.onFailure(type, 102, "Network Error");
                    } else {
                        callback.onFailure(type, -101, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        coreRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,0,0));
        coreRequest.setShouldCache(false);
        try {
            if (hasLoading) {
                // Same pre-cancel as sendRequest: a new request with this tag replaces a pending
                // one, whose callback then does not run.
                BaseApplication.getInstance().cancelRequests(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as sendRequestWithCallback, except that extraParam is handed back unchanged as the
     * third argument of onSuccess.
     */
    public void sendRequestWithTag(String url, String requestTag, final boolean hasLoading, final WeatherCallback callback, final RequestType type, final String extraParam) {
        final StringRequest coreRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String response =(String)o;
                // The body is decoded once for the log and again for delivery, so the log line is
                // written even when callback is null.
                DebugLog.logd("response: " + Utils.decodeResponse(response));
                if (callback != null){
                    response =  Utils.decodeResponse(response);
                    callback.onSuccess(type, response, extraParam);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("VolleyError", volleyError.toString());
                if (callback != null) {
                    if (volleyError instanceof TimeoutError) {
                        callback.onFailure(type, 408, "Network Error");
                    } else if (volleyError instanceof NoConnectionError) {
                        callback.onFailure(type, 201, "Network Error");
                    } else if (volleyError instanceof AuthFailureError) {
                        callback.onFailure(type, 401, "Network Error");
                    } else if (volleyError instanceof ServerError) {
                        callback.onFailure(type, 100, "Network Error");
                    } else if (volleyError instanceof NetworkError) {
                        callback.onFailure(type, 102, "Network Error");
                    } else {
                        callback.onFailure(type, -101, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        coreRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,0,0));
        coreRequest.setShouldCache(false);
        try {
            if (hasLoading) {
                BaseApplication.getInstance().cancelRequests(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    /**
     * Unlike the other senders, this one passes the body on without decodeResponse and counts an
     * empty body as failure.
     */
    public void sendRawRequest(Context context, String url, String requestTag, final boolean hasLoading, final ResultCallback callback) {
        final StringRequest coreRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String response =(String) o;
                // Example: an HTTP 200 with an empty body gives onResult(false, "Server error").
                if (response == null || response.isEmpty()) {
                    if (callback != null) {
                        callback.onResult(false, "Server error");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, response);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    // Errors arrive as String.valueOf(volleyError), a string rather than the error
                    // object.
                    callback.onResult(false, String.valueOf(volleyError));
                }
            }
        }) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // No retry policy is set here, so the library default applies. LocationDetector arms its
        // own ten-second timer around this request.
        coreRequest.setShouldCache(false);
        try {
            if (hasLoading) {
                BaseApplication.getInstance().cancelRequests(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }
}
