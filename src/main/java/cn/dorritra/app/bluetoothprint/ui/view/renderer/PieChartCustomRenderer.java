package cn.dorritra.app.bluetoothprint.ui.view.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The renderer PieChartCover puts in place of PieChart's own. It draws as PieChartRenderer does.
 */
public class PieChartCustomRenderer extends PieChartRenderer {

    public PieChartCustomRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
