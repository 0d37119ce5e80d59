/*
 * Stand-in for the consent SDK's ConsentInformation: a = requestConsentInfoUpdate,
 * b = canRequestAds. Consent is not required, so the update succeeds at once and ads may be
 * requested.
 */
package t6;

import android.app.Activity;

public class c_2 {

    public interface OnConsentInfoUpdateSuccessListener {
        void a();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void a(e_2 formError);
    }

    public void a(Activity activity, d_2 params, OnConsentInfoUpdateSuccessListener onSuccess,
                  OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.a();
    }

    public boolean b() {
        return true;
    }
}
