// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a line chart view
// that draws its data sets as lines between the entries, scaled to the left axis' range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {
    private XAxis xAxis;
    private YAxis axisLeft;
    private YAxis axisRight;
    /**
     * The scale, border and drag switches are only held and never read, unlike the library, which
     * applies them to touch and drawing.
     */
    private boolean scaleEnabled = true;
    private boolean drawBorders;
    private boolean highlightPerDragEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        xAxis = new XAxis();
        axisLeft = new YAxis();
        axisRight = new YAxis();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
            }
        }
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop(), bottom = contentBottom();
        float minY = axisLeft.getAxisMinimum(), rangeY = Math.max(axisLeft.getAxisMaximum() - minY, 1f);
        float rangeX = Math.max(maxX - minX, 1f);
        mPaint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / rangeX * (right - left);
                float y = bottom - (e.getY() - minY) / rangeY * (bottom - top);
                // Points are always joined by straight segments, whatever mode, fill or circle
                // settings the set holds. The right axis is not used. The library draws bezier,
                // fill and circles as set.
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
            }
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
