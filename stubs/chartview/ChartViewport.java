/*
 * Stand-in for MPAndroidChart's viewport: the area of the chart view that the data is drawn in.
 */
package chartview;

import android.graphics.RectF;

public class ChartViewport {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
