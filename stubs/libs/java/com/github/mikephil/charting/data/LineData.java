// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a line chart's
// data sets.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
