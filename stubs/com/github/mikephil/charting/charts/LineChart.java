/*
 * Stand-in for MPAndroidChart's LineChart: a small view that draws the data sets it is given, each as a
 * polyline in its colour (optionally filled below and with circles), with a label above each value from
 * the set's formatter, inside the y range of the left axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewport = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean drawGridBackground;
    private LineData data;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // This chart has no touch gestures (drag, scale, pinch, fling), so these have nothing to switch.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Takes the value range of the data as it is now. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // MPAndroidChart draws a no-data message when no data is set; this stub leaves the view
        // blank.
        if (data == null || data.getDataSetCount() == 0 || xMin > xMax) {
            return;
        }
        // Each value label is centred on its point, so the ends are inset by half of their labels' width.
        float textSize = 0, insetLeft = dp(4), insetRight = dp(4);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            List<Entry> entries = set.getEntries();
            textSize = Math.max(textSize, dp(set.getValueTextSize()));
            if (!entries.isEmpty()) {
                paint.setTextSize(dp(set.getValueTextSize()));
                insetLeft = Math.max(insetLeft, paint.measureText(label(set, s, entries.get(0))) / 2);
                insetRight = Math.max(insetRight, paint.measureText(label(set, s, entries.get(entries.size() - 1))) / 2);
            }
        }
        RectF content = viewport.getContentRect();
        content.set(getPaddingLeft() + insetLeft, getPaddingTop() + textSize * 1.5f + dp(4),
                getWidth() - getPaddingRight() - insetRight,
                getHeight() - getPaddingBottom() - dp(4) - (legend.isEnabled() ? dp(16) : 0));
        float low = axisLeft.getMin(yMin);
        float high = axisLeft.getMax(yMax);
        if (high <= low) {
            high = low + 1;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas, content);

        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                float x = toX(entries.get(i).getX(), content);
                float y = toY(entries.get(i).getY(), low, high, content);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(path);
                fill.lineTo(toX(entries.get(entries.size() - 1).getX(), content), content.bottom);
                fill.lineTo(toX(entries.get(0).getX(), content), content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor());
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(set.getValueTextSize()));
            for (Entry entry : entries) {
                float x = toX(entry.getX(), content);
                float y = toY(entry.getY(), low, high, content);
                // Circles use a fixed 4 dp radius with no hole, where MPAndroidChart takes the
                // set's circle radius and draws a hole by default.
                if (set.isDrawCircles()) {
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, dp(4), paint);
                }
                paint.setColor(set.getValueTextColor());
                canvas.drawText(label(set, s, entry), x, y - dp(6), paint);
            }
            // The legend is just each set's label text, 80 dp apart, without the coloured form
            // that MPAndroidChart draws beside each entry.
            if (legend.isEnabled() && set.getLabel() != null) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(dp(11));
                paint.setColor(set.getColor());
                canvas.drawText(set.getLabel(), content.left + s * dp(80), getHeight() - getPaddingBottom() - dp(4), paint);
            }
        }
    }

    private String label(LineDataSet set, int index, Entry entry) {
        IValueFormatter formatter = set.getValueFormatter();
        // Without a formatter, MPAndroidChart's default value formatter chooses its number of
        // decimals from the data; this stub always prints one decimal.
        return formatter != null ? formatter.getFormattedValue(entry.getY(), entry, index, viewport)
                : String.format(Locale.US, "%.1f", entry.getY());
    }

    /**
     * Only lines are drawn here, with no axis value labels and no description text; MPAndroidChart
     * draws both unless they are turned off.
     */
    private void drawAxes(Canvas canvas, RectF content) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLines()) {
            // The left axis gets five evenly spaced grid lines and the x axis one per entry of the
            // first set, where MPAndroidChart places grid lines at its computed axis label
            // positions.
            for (int i = 0; i <= 4; i++) {
                float y = content.top + content.height() * i / 4;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLines() && data.getDataSetCount() > 0) {
            for (Entry entry : data.getDataSetByIndex(0).getEntries()) {
                float x = toX(entry.getX(), content);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLine()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLine()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLine()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private float toX(float x, RectF content) {
        if (xMax == xMin) {
            return content.centerX();
        }
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toY(float y, float low, float high, RectF content) {
        return content.bottom - (y - low) / (high - low) * content.height();
    }
}
