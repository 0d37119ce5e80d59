/*
 * Checks under Robolectric that the session helpers describe the running process and hold their
 * values. It covers the current pid and process name, the two preference keys built from the
 * process name, the production log environment number and the microsecond clock. It also checks
 * that session records compare by value and that the datastore is looked up in the default
 * Firebase app.
 */
package sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.google.firebase.Firebase;
import com.google.firebase.FirebaseKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void processDetailsAndPrefsKeysNameThisProcess() {
        ProcessDetails current = ProcessInfoProvider.instance.getCurrentProcess(context);
        assertEquals(Process.myPid(), current.getPid());
        assertEquals(context.getPackageName(), current.getProcessName());
        String name = ProcessInfoProvider.instance.getProcessName();
        // The expected key part is the URL-safe, unwrapped Base64 of the process name's bytes in
        // the platform's default charset, so both keys change whenever the process name does.
        String hash = android.util.Base64.encodeToString(name.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        assertEquals("firebase_session_" + hash + "_data", SessionPrefsKeys.instance.getDataKey());
        assertEquals("firebase_session_" + hash + "_settings", SessionPrefsKeys.instance.getSettingsKey());
        assertEquals(3, LogEnvironment.LOG_ENVIRONMENT_PROD.getNumber());
        long micros = MicrosClock.instance.getTimeMicros();
        // Dividing by 1000 turns microseconds into milliseconds; five seconds of slack allows for
        // a slow run, while a clock in milli- or nanoseconds would miss by a factor of 1000 and
        // fail.
        assertTrue(Math.abs(micros / 1000 - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void sessionsCompareByValueAndTheDatastoreComesFromTheApp() {
        assertEquals(new SessionDetails("s2", "s1", 1, 10L), new SessionDetails("s2", "s1", 1, 10L));
        // Only the third field differs, so equality must take it into account too.
        assertNotEquals(new SessionDetails("s2", "s1", 1, 10L), new SessionDetails("s2", "s1", 2, 10L));
        assertEquals(new SessionData("s2").hashCode(), new SessionData("s2").hashCode());

        SessionDatastore datastore = new SessionDatastore() {
            private String id;
            public void updateSessionId(String sessionId) { id = sessionId; }
            public String getCurrentSessionId() { return id; }
        };
        // The anonymous datastore keeps just the last id it was given; registering it under
        // SessionDatastore.class on the default app is what getDatastore must return, as the very
        // same object.
        FirebaseKt.getApp(Firebase.INSTANCE).put(SessionDatastore.class, datastore);
        assertSame(datastore, SessionDatastore.instance.getDatastore());
    }
}
