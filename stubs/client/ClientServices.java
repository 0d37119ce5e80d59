/*
 * Stand-in for the Google Mobile Ads SDK's client service registry (a singleton the overlay
 * touches before its dp conversions).
 */
package client;

public final class ClientServices {
    private static final ClientServices INSTANCE = new ClientServices();

    public static ClientServices getInstance() {
        return INSTANCE;
    }
}
