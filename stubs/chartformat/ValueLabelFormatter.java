/*
 * Stand-in for MPAndroidChart's value formatter: turns a data set's value into the label drawn above it.
 */
package chartformat;

import com.github.mikephil.charting.data.Entry;

import chartview.ChartViewport;

public interface ValueLabelFormatter {
    String getLabel(float value, Entry entry, int dataSetIndex, ChartViewport viewport);
}
