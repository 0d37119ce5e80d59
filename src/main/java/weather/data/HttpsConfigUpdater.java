package weather.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class HttpsConfigUpdater {

    /**
     * Failures go to the log only; code 9 is logged as Google Play services being unavailable.
     */
    public static void updateHttpsConfig(Context context) {
        try {
             q5.a_2.b(context, new q5.a_2.a_3() {
                @Override
                public void a() {
                    Log.d("https_conffig", "update https config success");
                }
                @Override
                public void b(int i, Intent intent) {
                    Log.d("https_conffig", "update https config fail: " + i);
                    if (i == 9) {
                        Log.d("https_conffig", "Google play service is not available on your device: " + i);
                    }
                }
            });
        } catch (Exception ignored) {
            Log.d("https_conffig", "update https error: " + ignored.getMessage(), ignored);
        }
    }

}
