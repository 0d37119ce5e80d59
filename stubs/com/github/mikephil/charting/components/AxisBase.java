/*
 * Stand-in for MPAndroidChart's axis: whether its line and grid lines are drawn (E, F as the app calls them).
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;

    /** setDrawAxisLine */
    public void E(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setDrawGridLines */
    public void F(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }
}
