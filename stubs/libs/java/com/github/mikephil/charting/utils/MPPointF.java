// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a point.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
