// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a pie chart's
// one data set.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
