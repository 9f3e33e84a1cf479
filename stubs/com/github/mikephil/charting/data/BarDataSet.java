// Part of a small replacement for the MPAndroidChart library: a labelled list of bars in one colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public String getLabel() { return label; }
    public List<BarEntry> getValues() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public BarEntry getEntryForIndex(int i) { return entries.get(i); }
}
