/*
 * Robolectric tests for two ad-overlay pieces. InterstitialCloseButton shows or hides its first
 * child view through setButtonVisible and passes clicks on that child to the callback given to its
 * constructor. OverlayFinisherActivity's onCreate finishes the activity it wraps.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    @Test
    public void closeButtonShowsHidesAndTellsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count clicks, because a captured local variable must
        // be effectively final.
        int[] clicks = {0};
        InterstitialCloseButton button = new InterstitialCloseButton(activity,
                new CloseButtonDimensions(32, 8, 8, 8), () -> clicks[0]++);
        // Visibility and clicks are checked on this inner child, not on the button container,
        // because setButtonVisible changes the child.
        View inner = button.getChildAt(0);

        button.setButtonVisible(false);
        assertEquals(View.GONE, inner.getVisibility());
        button.setButtonVisible(true);
        assertEquals(View.VISIBLE, inner.getVisibility());

        inner.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void finisherFinishesItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OverlayFinisherActivity(activity).onCreate(null);
        assertTrue(activity.isFinishing());
    }
}
