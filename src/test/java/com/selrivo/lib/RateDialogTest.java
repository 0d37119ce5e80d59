/*
 * Checks that RateDialog inflates the app's rate_app_dialog layout through LayoutIds and ViewIds
 * and puts the app name into the title. It also checks that tapping the rate button stops later
 * showings and starts an ACTION_VIEW activity. The stopped state persists after the click, so a
 * second show returns false.
 */
package com.selrivo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void showsThePinnedLayoutAndStopsWhenRated() {
        // The library finds its layout through LayoutIds, so this ties that id to the app's own R.
        assertEquals(R.layout.rate_app_dialog, LayoutIds.rateAppDialog);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(RateDialog.show(activity, 1, "", "Weather Forecast"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Weather Forecast?", ((TextView) dialog.findViewById(R.id.rate_title)).getText().toString());
        assertEquals(activity.getString(R.string.rate_dialog_rate), ((TextView) dialog.findViewById(ViewIds.rateButton)).getText().toString());
        assertFalse(RateDialog.isStopped());

        dialog.findViewById(ViewIds.rateButton).performClick();
        // The click's effects run on the main looper, so the looper is idled before the stopped
        // state and the started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RateDialog.isStopped());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Once rated, the dialog is not offered again.
        assertFalse(RateDialog.show(activity, 1, "", "Weather Forecast"));
    }
}
