/*
 * Stand-in for MPAndroidChart's x axis. The labels' offset (setYOffset): this chart draws no axis labels, so it is only kept.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private float labelOffset;

    public void setYOffset(float offset) {
        labelOffset = offset;
    }

    public float getLabelOffset() {
        return labelOffset;
    }
}
