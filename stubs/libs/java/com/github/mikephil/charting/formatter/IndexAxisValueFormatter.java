// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): labels an axis
// value with the text at that index (held only).
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }
}
