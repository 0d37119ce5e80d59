package com.weather.forecast.rain.snow.utils;

import android.app.Activity;
import android.util.Log;

import t6.f_2;

public class ConsentHelper {

    private Activity activity;

    // Đối tượng UMP SDK quản lý thông tin đồng ý
    private t6.c_2 consentForm;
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
            t6.d_2 params = new t6.d_2.a_2()
                    .b(false) // Toàn cầu -> tắt under age
                    .a();

            consentForm = f_2.a(activity);

            // The form loads only after the consent info update succeeds. On failure the error is
            // logged and runWhatNext is never called.
            consentForm.a(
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
            com.google.firebase.crashlytics.a_2.a().c(e);
        }
    }

    private void loadConsentForm(final Runnable runWhatNext) {
        f_2.b(activity, (sFError) -> {
            onConsentFormResult(runWhatNext, sFError);
        });
    }

    private void onConsentFormResult(final Runnable runWhatNext, t6.e_2 sFError) {
        if (sFError != null) {
            Log.d("ConsentMsgEUHelper", String.format("%s: %s", sFError.a(), sFError.b()));
        }

        // runWhatNext runs only when consentForm.b() is true. consentForm is set before the update
        // starts, so it is not null here.
        if (runWhatNext != null && consentForm.b()) {
            runWhatNext.run();
        }
    }

    private static void logConsentError(t6.e_2 sError) {
        Log.d("ConsentMsgEUHelper", String.format("%s: %s", sError.a(), sError.b()));
    }
}
