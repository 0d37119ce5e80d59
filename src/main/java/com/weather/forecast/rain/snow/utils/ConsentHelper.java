package com.weather.forecast.rain.snow.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConsentHelper {

    private Activity activity;

    // Đối tượng UMP SDK quản lý thông tin đồng ý
    private ConsentInformation consentInformation;
    private boolean consentShown = false;

    public ConsentHelper(Activity act) {
        this.activity = act;
    }

    /**
     * Kiểm tra xem có nên hiển thị form đồng ý hay không.
     */
    private boolean shouldShowConsent() {
        // The consent form is only considered on devices where ads are shown.
        if (!AdUtils.shouldShowAds(activity))
            return false;

        long timeOpenFirst = AdConfigPrefs.getFirstOpenTime(activity);
        long diff = System.currentTimeMillis() - timeOpenFirst;

        // Nếu chưa quá 6 giờ kể từ lần mở app đầu tiên -> Không hiện
        if (diff < 6L * 60L * 60L * 1000L) {
            return false;
        }

        // Nếu quá 6 giờ -> Check config xem có cho hiện không
        if (!RemoteConfigHelper.isAdmobShowConsent(activity)) {
            return false; // Config bảo không hiện -> không hiện
        }

        return true; // Hiện nếu qua 6h và Config cho phép
    }

    /**
     * Hiển thị form đồng ý nếu cần. runWhatNext được gọi sau khi form đóng,
     * nếu khi đó đã được phép yêu cầu quảng cáo.
     */
    public void showConsentIfNeeded(final Runnable runWhatNext) {
        if (!shouldShowConsent()) {
            return;
        }

        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false) // Toàn cầu -> tắt under age
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(activity);

            // The form loads only after the consent info update succeeds. On failure the error is
            // logged and runWhatNext is never called.
            consentInformation.requestConsentInfoUpdate(
				activity,
                params,
                () -> {
                    loadConsentForm(runWhatNext);
                },
                (sError) -> {
                    logConsentError(sError);
                }
			);
            consentShown = true;


        } catch (Exception e) {
            Log.d("ConsentMsgEUHelper", "show consent msg eu fail", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadConsentForm(final Runnable runWhatNext) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (sFError) -> {
            onConsentFormResult(runWhatNext, sFError);
        });
    }

    private void onConsentFormResult(final Runnable runWhatNext, FormError sFError) {
        if (sFError != null) {
            Log.d("ConsentMsgEUHelper", String.format("%s: %s", sFError.getErrorCode(), sFError.getMessage()));
        }

        // runWhatNext runs only when canRequestAds() is true. consentInformation is set before the update
        // starts, so it is not null here.
        if (runWhatNext != null && consentInformation.canRequestAds()) {
            runWhatNext.run();
        }
    }

    private static void logConsentError(FormError sError) {
        Log.d("ConsentMsgEUHelper", String.format("%s: %s", sError.getErrorCode(), sError.getMessage()));
    }
}
