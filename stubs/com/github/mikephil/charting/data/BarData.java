// Part of a small replacement for the MPAndroidChart library: the data of a BarChart, its data
// sets and the bar width as a fraction of the 1-x-unit slot of each bar.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.8f;

    public BarData(BarDataSet... dataSets) { this.dataSets = Arrays.asList(dataSets); }

    public void setBarWidth(float width) { barWidth = width; }
    public float getBarWidth() { return barWidth; }
    public List<BarDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }

    public int getEntryCount() {
        int n = 0;
        for (BarDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }
}
