// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): the chart's
// description text.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
