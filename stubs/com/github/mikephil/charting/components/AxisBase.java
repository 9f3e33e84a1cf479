// Part of a small replacement for the MPAndroidChart library: the settings an axis holds, which
// BarChart reads when it draws (labels, axis line, grid lines, label count, minimum, formatter).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected int axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1f; // dp
    protected boolean customMinimum;
    protected float axisMinimum;
    protected ValueFormatter valueFormatter;

    public void setDrawLabels(boolean draw) { drawLabels = draw; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setLabelCount(int count) { setLabelCount(count, false); }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(count, 2);
        forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineWidth(float widthDp) { axisLineWidth = widthDp; }
    public float getAxisLineWidth() { return axisLineWidth; }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public boolean isAxisMinCustom() { return customMinimum; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    /** The set formatter, or a plain one that prints whole numbers without decimals. */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() { };
        return valueFormatter;
    }
}
