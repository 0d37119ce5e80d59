package callback;

import android.view.View;

/**
 * Told when a row of a list (a day, a saved location, a search result) is tapped.
 */
public interface ActivityCallbacks {
    /**
     * position indexes the adapter's list; the location screens ignore isDaily.
     */
    void onItemClick(View view, int position, boolean isDaily);
}
