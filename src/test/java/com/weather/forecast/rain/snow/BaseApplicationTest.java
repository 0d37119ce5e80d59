/*
 * Checks that the application built from the manifest registers itself as the singleton and runs
 * its start-up work: Remote Config defaults and empty widget lists. It also checks that its Volley
 * request queue tags requests and cancels them by tag.
 */
package com.weather.forecast.rain.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.StringRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.widget.WidgetAddressStore;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startsFromTheManifestAndRunsItsStartUpWork() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertTrue(BaseApplication.isContextReady());
        // StartupTasks set Remote Config's defaults.
        assertEquals(4500L, FirebaseRemoteConfig.getInstance().getLong("time_wait_open_ads"));
        assertTrue(WidgetAddressStore.appWidgetList.isEmpty());
        assertTrue(WidgetAddressStore.hourlyPageQueue.isEmpty());

        // Requests carry the given tag, or TAG, and cancelRequests cancels by tag.
        StringRequest request = new StringRequest("http://127.0.0.1:1/", r -> { }, e -> { });
        // An empty tag makes submitRequest fall back to TAG, as the assertion on getTag shows.
        app.submitRequest(request, "");
        // The queue exists once a request has been submitted.
        assertNotNull(app.getRequestQueue());
        assertEquals(BaseApplication.TAG, request.getTag());
        app.cancelRequests(BaseApplication.TAG);
        assertTrue(request.isCanceled());
    }
}
