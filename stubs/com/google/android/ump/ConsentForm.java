/*
 * Stand-in for the User Messaging Platform's ConsentForm, which no registry serves: only its
 * dismissal listener, which UserMessagingPlatform.loadAndShowConsentFormIfRequired tells.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
