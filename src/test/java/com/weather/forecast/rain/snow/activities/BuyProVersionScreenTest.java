/*
 * Checks the pro-version purchase screen in two ways. One test clicks the main screen's drawer
 * item, checks that the recorded start names BuyProVersionScreen and builds that screen from the
 * same intent. It then expects the pay button to end in a "not completed" toast with no purchase
 * recorded. The other builds the screen directly and expects the video button to report that no
 * video is available. Each click's outcome is posted, so the main looper is idled before the
 * latest toast is read.
 */
package com.weather.forecast.rain.snow.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import billing.BillingClient;

@RunWith(RobolectricTestRunner.class)
public class BuyProVersionScreenTest {

    @Test
    public void theDrawerOpensItAndPayIsAnsweredUnpaidAndTheScreenSaysSo() {
        FirstActivityScreen main = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        main.findViewById(R.id.wfr_menu_buy_pro).performClick();
        // Under Robolectric the click only records the start intent; the screen is built by hand
        // from it just below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyProVersionScreen.class.getName(), open.getComponent().getClassName());
        BuyProVersionScreen screen = Robolectric.buildActivity(BuyProVersionScreen.class, open).setup().get();
        screen.findViewById(R.id.wfr_bt_choice_pay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.wfr_msg_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // isPurchased is static, so it shows the state left after the declined payment.
        assertFalse(BillingClient.isPurchased());
    }

    @Test
    public void watchVideoFindsNoFill() {
        BuyProVersionScreen screen = Robolectric.buildActivity(BuyProVersionScreen.class).setup().get();
        screen.findViewById(R.id.wfr_bt_choice_view_video).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.wfr_msg_no_video), ShadowToast.getTextOfLatestToast());
    }
}
