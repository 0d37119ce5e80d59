package callback;

import android.view.View;

/**
 * Told when a row of a weather list is touched.
 */
public interface DetailListener {
    /**
     * position is the index of the touched row in the adapter's list.
     */
    void onDetailTouch(View view, int position);
}
