package com.weather.forecast.rain.snow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.utility.DebugLog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import weather.data.HttpsConfigUpdater;

import startup.StartupTasks;

import app.widget.WidgetAddressStore;

import com.weather.forecast.rain.snow.receiver.ClockReceiver;

public class BaseApplication extends Application {
    public static final String TAG = "BaseApplication";

    /**
     * Set in onCreate; getInstance only constructs a fresh object if called before that.
     */
    private static BaseApplication instance;
    private static boolean inForeground = false;
    private RequestQueue requestQueue;
    private Context appContext;

    public static void markBackground() {
        inForeground = false;
    }

    public static void markForeground() {
        inForeground = true;
    }

    // Without resources the app is being replaced, so the process is killed
    private boolean killIfReplacing() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());

            return true;
        }

        return false;
    }

    /**
     * Synchronized so concurrent first callers share one instance, though onCreate later replaces
     * it with the framework's.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();

        return instance;
    }

    public static boolean isContextReady() {
        return instance != null && instance.appContext != null;
    }

    public static boolean isForeground() {
        return inForeground;
    }

    public void submitRequest(Request<?> request, String tag) {
        // An empty or null tag falls back to TAG so every request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(request);
    }

    /**
     * Created lazily; if called before appContext is set, the queue is built with a null
     * context and kept.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public void attachContext(Context context) {
        appContext = context;
    }

    /**
     * Cancels the queued requests that carry this tag; before the queue exists there is nothing to
     * cancel.
     */
    public void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Runs before the replacement check, so it runs even in a process about to be killed.
        HttpsConfigUpdater.updateHttpsConfig(appContext);
        // Nothing after this runs once the process is being killed.
        if (killIfReplacing()) return;
        try {
            // Failures in prepare are swallowed so start still runs.
            StartupTasks.prepare(this);
        } catch (Exception ignored) {
        }
        StartupTasks.start(this);

        WidgetAddressStore.init(this);
        // init must precede reset on the same store.
        WidgetAddressStore.reset(this);
        // The widgets' hour text is redrawn on each minute's tick while the process lives.
        registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
