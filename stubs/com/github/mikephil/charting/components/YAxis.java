/*
 * Stand-in for MPAndroidChart's y axis: a fixed range (setAxisMaximum/Minimum) or, unset, the data's.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float max;
    private Float min;

    public void setAxisMaximum(float max) {
        this.max = max;
    }

    public void setAxisMinimum(float min) {
        this.min = min;
    }

    public float getMax(float dataMax) {
        return max != null ? max : dataMax;
    }

    public float getMin(float dataMin) {
        return min != null ? min : dataMin;
    }
}
