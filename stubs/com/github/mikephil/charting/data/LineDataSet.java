/*
 * Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn, under the
 * names the app calls (f0 colour, q0 line width, r0 circles, o0/p0 fill, g0/h0 value text, d formatter,
 * m0 entries).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import chartformat.ValueLabelFormatter;

public class LineDataSet {
    private List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private ValueLabelFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    /** setValues */
    public void m0(List<Entry> entries) {
        this.entries = entries != null ? entries : new ArrayList<>();
    }

    /** setColor */
    public void f0(int color) {
        this.color = color;
    }

    /** setValueTextColor */
    public void g0(int color) {
        valueTextColor = color;
    }

    /** setValueTextSize, in dp */
    public void h0(float size) {
        valueTextSize = size;
    }

    /** setLineWidth, in dp */
    public void q0(float width) {
        lineWidth = width;
    }

    /** setDrawFilled */
    public void o0(boolean filled) {
        drawFilled = filled;
    }

    /** setFillDrawable */
    public void p0(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setDrawCircles */
    public void r0(boolean enabled) {
        drawCircles = enabled;
    }

    /** setValueFormatter */
    public void d(ValueLabelFormatter formatter) {
        valueFormatter = formatter;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public ValueLabelFormatter getValueFormatter() {
        return valueFormatter;
    }
}
