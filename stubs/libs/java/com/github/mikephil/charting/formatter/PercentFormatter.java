// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): shows a pie
// slice's value as a percentage (held only).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter extends ValueFormatter {
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }
}
