package weather.data;

import android.content.Context;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.BaseApplication;
import com.weather.forecast.rain.snow.utils.Utils;

import g2.j_2;
import g2.l_2;
import g2.o_2;
import g2.r_2;
import g2.s_2;
import g2.t_2;

import h2.k_2;

/**
 * Submits GET requests through the application queue under a tag, with a ten second timeout and no
 * retries.
 */
public class VolleyRequester {
    /**
     * The error listener also calls onResult with true and the error object, so callers must check
     * the content, not only the flag.
     */
    public void sendRequest(String url, String requestTag, final boolean hasLoading, final ResultCallback callback) {
        final k_2 coreRequest = new k_2(0, url, new o_2.b_2() {
            @Override
            public void a(Object o) {
                String response =(String)o;
                response = Utils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null){
                    // A null decoded response becomes an empty string, which callers treat as
                    // failure.
                    callback.onResult(true,response == null ? "": response);
                }
            }
        }, new o_2.a_2() {
            @Override
            public void B(t_2 volleyError) {
                if (callback != null) {
                    callback.onResult(true, volleyError);
                }
            }
        }) {
            @Override
            protected o_2 P(g2.k_2 response) {
                try {
                    String json = new String(response.b, "UTF-8");
                    return o_2.c(json, h2.e_2.e(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Ten second timeout, zero retries, zero backoff multiplier.
        coreRequest.U(new g2.e_2(10 * 1000,0,0));
        // W(false) is applied to every request before it is submitted.
        coreRequest.W(false);
        try {
            if (hasLoading) {
                // The tag is dispatched before submitting; the timeout tasks dispatch the same
                // tag.
                BaseApplication.getInstance().dispatchEvent(requestTag);
            }
            // Submission errors are swallowed, so the callback may never run.
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    public void sendRequestWithCallback(String url, String requestTag, final boolean hasLoading, final WeatherCallback callback, final RequestType type) {
        final k_2 coreRequest = new k_2(0, url, new o_2.b_2() {
            @Override
            public void a(Object o) {
                String response =(String) o;
                response = Utils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null){
                    callback.onSuccess2(type, response, "");
                }
            }
        }, new o_2.a_2() {
            @Override
            public void B(t_2 volleyError) {
                Log.e("VolleyError", volleyError.toString());
                // Error types outside the five mapped ones produce no callback.
                if (callback != null) {
                    if (volleyError instanceof s_2) {
                        callback.onFailure(type, 408, "Network Error");
                    } else if (volleyError instanceof l_2) {
                        callback.onFailure(type, 201, "Network Error");
                    } else if (volleyError instanceof g2.a_2) {
                        callback.onFailure(type, 401, "Network Error");
                    } else if (volleyError instanceof r_2) {
                        callback.onFailure(type, 100, "Network Error");
                    } else if (volleyError instanceof j_2) {
                        callback.onFailure(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected o_2 P(g2.k_2 response) {
                try {
                    String json = new String(response.b, "UTF-8");
                    return o_2.c(json, h2.e_2.e(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        coreRequest.U(new g2.e_2(10 * 1000,0,0));
        coreRequest.W(false);
        try {
            if (hasLoading) {
                BaseApplication.getInstance().dispatchEvent(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    public void sendRequestWithTag(String url, String requestTag, final boolean hasLoading, final WeatherCallback callback, final RequestType type, final String extraParam) {
        final k_2 coreRequest = new k_2(0, url, new o_2.b_2() {
            @Override
            public void a(Object o) {
                String response =(String)o;
                // The body is decoded twice, once for the log and once for the callback.
                DebugLog.logd("response: " + Utils.decodeResponse(response));
                if (callback != null){
                    response =  Utils.decodeResponse(response);
                    callback.onSuccess2(type, response, extraParam);
                }
            }

        }, new o_2.a_2() {
            @Override
            public void B(t_2 volleyError) {
                Log.e("VolleyError", volleyError.toString());
                if (callback != null) {
                    if (volleyError instanceof s_2) {
                        callback.onFailure(type, 408, "Network Error");
                    } else if (volleyError instanceof l_2) {
                        callback.onFailure(type, 201, "Network Error");
                    } else if (volleyError instanceof g2.a_2) {
                        callback.onFailure(type, 401, "Network Error");
                    } else if (volleyError instanceof r_2) {
                        callback.onFailure(type, 100, "Network Error");
                    } else if (volleyError instanceof j_2) {
                        callback.onFailure(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected o_2 P(g2.k_2 response) {
                try {
                    String json = new String(response.b, "UTF-8");
                    return o_2.c(json, h2.e_2.e(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        coreRequest.U(new g2.e_2(10 * 1000,0,0));
        coreRequest.W(false);
        try {
            if (hasLoading) {
                BaseApplication.getInstance().dispatchEvent(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the body undecoded, sets no timeout policy, and reports errors as onResult(false,
     * text).
     */
    public void sendRawRequest(Context context, String url, String requestTag, final boolean hasLoading, final ResultCallback callback) {
        final k_2 coreRequest = new k_2(0, url, new o_2.b_2() {
            @Override
            public void a(Object o) {
                String response =(String) o;
                // An empty or null body is reported as "Server error" with success false.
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

        }, new o_2.a_2() {
            @Override
            public void B(t_2 volleyError) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(volleyError));
                }
            }
        }) {
            @Override
            protected o_2 P(g2.k_2 response) {
                try {
                    String json = new String(response.b, "UTF-8");
                    return o_2.c(json, h2.e_2.e(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        coreRequest.W(false);
        try {
            if (hasLoading) {
                BaseApplication.getInstance().dispatchEvent(requestTag);
            }
            BaseApplication.getInstance().submitRequest(coreRequest, requestTag);
        } catch (Exception ignored) {

        }
    }
}
