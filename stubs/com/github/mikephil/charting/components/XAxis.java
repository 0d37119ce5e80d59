/*
 * Stand-in for MPAndroidChart's x axis. h = the labels' offset; this chart draws no axis labels, so it is only kept.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private float labelOffset;

    /** setYOffset */
    public void h(float offset) {
        labelOffset = offset;
    }

    public float getLabelOffset() {
        return labelOffset;
    }
}
