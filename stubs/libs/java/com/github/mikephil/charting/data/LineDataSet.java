// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a line's entries
// and look.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode {
        HORIZONTAL_BEZIER
    }

    private float lineWidth = 2.5f;
    private boolean drawCircles = true;
    private int circleColor;
    private int circleHoleColor;
    /**
     * The mode, circle, fill and highlight settings are only held. The line is drawn without them,
     * unlike the library.
     */
    private Mode mode;
    private boolean drawFilled;
    private int fillColor;
    private int highLightColor;
    private float highlightLineWidth;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }
}
