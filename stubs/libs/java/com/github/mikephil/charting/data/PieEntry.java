// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): one pie slice's
// value and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }
}
