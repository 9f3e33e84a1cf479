// Part of a small replacement for the MPAndroidChart library: the chart's description text,
// drawn by BarChart at its bottom-right corner (offsets from that corner) when set and not empty.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
