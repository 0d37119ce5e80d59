package callback;

import android.view.View;

/**
 * Told when an hour row or one of the lock screen's buttons is tapped.
 */
public interface HourItemListener {
    /**
     * Rows and buttons share this method; the view passed is the one tapped.
     */
    void onHourItemClick(View view, boolean showHourlyData);
}
