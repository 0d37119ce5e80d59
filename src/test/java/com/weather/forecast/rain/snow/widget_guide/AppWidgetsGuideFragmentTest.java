/*
 * Drives the widget guide from the main screen. After loading, the drawer item puts the guide
 * fragment in the container. Each tap on next moves the pager, the step text and the page
 * indicator together. The tap on the last page removes the guide and leaves the main pager
 * visible.
 */
package com.weather.forecast.rain.snow.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideFragmentTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, idling the main looper and sleeping 25 ms each round, so a
        // condition gets about five seconds before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("not in time", done.getAsBoolean());
    }

    @Test
    public void theDrawerOpensTheGuideNextWalksItsPagesAndTheLastCloses() throws Exception {
        FirstActivityScreen activity = Robolectric.buildActivity(FirstActivityScreen.class).setup().get();
        // The menu is used only after the loading view has gone.
        await(() -> activity.findViewById(R.id.wfr_progress_loading).getVisibility() == View.GONE);
        activity.findViewById(R.id.wfr_menu_widget_guide).performClick();
        await(() -> shown(activity) instanceof AppWidgetsGuideFragment);
        AppWidgetsGuideFragment guide = (AppWidgetsGuideFragment) shown(activity);

        String[] steps = {activity.getString(R.string.wfr_widget_guide_step_1),
                activity.getString(R.string.wfr_widget_guide_step_2), activity.getString(R.string.wfr_widget_guide_step_3)};
        for (int i = 0; i < steps.length; i++) {
            assertEquals(i, guide.pagerWidgetGuide.getCurrentItem());
            assertEquals(steps[i], shownStep(guide));
            // The indicator's position is read from its private currentPage field by reflection.
            assertEquals(i, (int) ReflectionHelpers.getField(guide.circlePager, "currentPage"));
            guide.getView().findViewById(R.id.wfr_ll_next_page).performClick();
            // Runs the page change posted by the click before the next round checks it.
            ShadowLooper.idleMainLooper();
        }
        // The third tap, made on the last page, leaves the container with no fragment.
        await(() -> shown(activity) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wfr_pager).getVisibility());
    }

    private static Fragment shown(FirstActivityScreen activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.wfr_fragment_container);
    }

    private static String shownStep(AppWidgetsGuideFragment guide) {
        // Returns the description of the first resumed child page, or null when no page is
        // resumed.
        for (Fragment page : guide.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return ((TextView) page.getView().findViewById(R.id.wfr_tv_step_description)).getText().toString();
            }
        }
        return null;
    }
}
