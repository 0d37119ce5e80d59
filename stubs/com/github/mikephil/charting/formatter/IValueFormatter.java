/*
 * Stand-in for MPAndroidChart's IValueFormatter: turns a data set's value into the label drawn above it.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
