// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): the chart's
// legend switch.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
