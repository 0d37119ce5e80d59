/*
 * Stand-in for the User Messaging Platform (consent SDK): a = getConsentInformation,
 * b = loadAndShowConsentFormIfRequired. Consent is not required here, so no form is ever shown
 * and the listener hears no error at once.
 */
package t6;

import android.app.Activity;
import android.content.Context;

public class f_2 {

    public interface OnConsentFormDismissedListener {
        void a(e_2 formError);
    }

    public static c_2 a(Context context) {
        return new c_2();
    }

    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        listener.a(null);
    }
}
