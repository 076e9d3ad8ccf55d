/*
 * Pie chart that draws through PieChartCustomRenderer. The PieChart constructor runs init. The
 * renderer is replaced after super.init(), so the custom one, built with the base chart's animator
 * and viewport handler, overwrites the default renderer instead of being overwritten by it.
 */
package cn.dorritra.app.bluetoothprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.dorritra.app.bluetoothprint.ui.view.renderer.PieChartCustomRenderer;

import com.github.mikephil.charting.charts.PieChart;

public class PieChartCover extends PieChart {
    public PieChartCover(Context context) {
        this(context, null);
    }

    public PieChartCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartCustomRenderer(this, mAnimator, mViewPortHandler);
    }

}
