// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): draws a pie
// chart's slices, each the share of its entry in the total, in the data set's colours.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer {
    protected PieChart mChart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
    }

    public void drawData(Canvas canvas) {
        PieDataSet set = mChart.getData().getDataSet();
        float total = 0;
        for (PieEntry entry : set.getEntries()) total += entry.getY();
        if (total <= 0) return;
        float size = Math.min(mChart.getWidth(), mChart.getHeight());
        RectF oval = new RectF((mChart.getWidth() - size) / 2, (mChart.getHeight() - size) / 2,
                (mChart.getWidth() + size) / 2, (mChart.getHeight() + size) / 2);
        float start = 270;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = 360 * set.getEntries().get(i).getY() / total;
            paint.setColor(set.getColor(i));
            // Each wedge is filled to the centre with no hole, whereas the library's pie chart
            // draws a centre hole by default.
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
