// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a pie's slices
// and look.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    /**
     * These settings are only held; no value lines or labels are drawn, unlike the library.
     */
    private ValuePosition xValuePosition;
    private boolean usingSliceColorAsValueLineColor;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }

    public void setUsingSliceColorAsValueLineColor(boolean enabled) {
        usingSliceColorAsValueLineColor = enabled;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
