// Part of a small replacement for the MPAndroidChart library: the chart legend. Only its settings
// are stored; the replacement BarChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
