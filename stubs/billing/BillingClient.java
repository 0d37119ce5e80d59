/*
 * Stand-in for the Play billing library, which no registry serves. It answers unpaid: a purchase
 * never completes, so the listener hears "not purchased" on the main thread, and isPurchased is
 * false. Only a test's own call to setPurchasedForTest may mark the app paid.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    private static boolean purchased = false;

    public static void startPurchase(Activity activity, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(purchased));
    }

    public static boolean isPurchased() {
        return purchased;
    }

    /** Test-only: the app never calls this, so nothing in it can pass as paid. */
    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}
