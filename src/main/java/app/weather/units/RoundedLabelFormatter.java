package app.weather.units;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;

import chartformat.ValueLabelFormatter;
import chartview.ChartViewport;

public class RoundedLabelFormatter implements ValueLabelFormatter {

    private Context context;

    public RoundedLabelFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getLabel(float v, Entry entry, int i, ChartViewport viewport) {

        // Rounds to the nearest whole number and appends the degree-like mark. For example, 21.5
        // gives "22ᵒ" and -0.4 gives "0ᵒ".
        return (Math.round(v) + "ᵒ").trim();
    }
}
