/*
 * A chart value formatter that rounds each value to the nearest whole number and appends a
 * degree-like mark, so 21.5 becomes 22ᵒ and -3.4 becomes -3ᵒ.
 */
package app.weather.units;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedLabelFormatter implements IValueFormatter {

    private Context context;

    public RoundedLabelFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewport) {

        return (Math.round(v) + "ᵒ").trim();
    }
}
