/*
 * Stand-in for the Google Mobile Ads SDK's flag source: get answers each flag's default, as no
 * server flags are fetched here.
 */
package client;

import com.google.android.gms.internal.ads.ys;

public final class ClientFlags {
    private static final ClientFlags INSTANCE = new ClientFlags();

    public static ClientFlags getInstance() {
        return INSTANCE;
    }

    public Object get(ys flag) {
        return flag.getDefaultValue();
    }
}
