package com.weather.forecast.rain.snow.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideFragmentTest {

    @Test
    public void nextWalksThePagesAndTheLastCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppWidgetsGuideFragment guide = AppWidgetsGuideFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, guide).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();

        String[] steps = {activity.getString(R.string.wfr_widget_guide_step_1),
                activity.getString(R.string.wfr_widget_guide_step_2), activity.getString(R.string.wfr_widget_guide_step_3)};
        for (int i = 0; i < steps.length; i++) {
            assertEquals(i, guide.pagerWidgetGuide.getCurrentItem());
            assertEquals(steps[i], shownStep(guide));
            guide.getView().findViewById(R.id.wfr_ll_next_page).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    private static String shownStep(AppWidgetsGuideFragment guide) {
        for (Fragment page : guide.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return ((TextView) page.getView().findViewById(R.id.wfr_tv_step_description)).getText().toString();
            }
        }
        return null;
    }
}
