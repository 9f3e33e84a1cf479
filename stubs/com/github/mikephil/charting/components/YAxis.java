// Part of a small replacement for the MPAndroidChart library: a y axis (BarChart has a left one,
// which sets the bar scale, and a right one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
