package cn.dorritra.app.bluetoothprint.ui.view.AAChartCoreLib.AAChartConfiger;

/**
 * The settings of one chart, filled by chained calls, e.g.
 * new AAChartModel().chartType("line").title("").series(new AASeriesElement[]{...}).
 */
public class AAChartModel {
    public String chartType;
    public String animationType;
    public String title;
    public Boolean dataLabelsEnabled;
    public String markerSymbolStyle;
    public Float markerRadius;
    public String[] categories;
    public Object[] series;

    public AAChartModel chartType(String prop) {
        chartType = prop;
        return this;
    }

    public AAChartModel animationType(String prop) {
        animationType = prop;
        return this;
    }

    public AAChartModel title(String prop) {
        title = prop;
        return this;
    }

    public AAChartModel dataLabelsEnabled(Boolean prop) {
        dataLabelsEnabled = prop;
        return this;
    }

    public AAChartModel markerSymbolStyle(String prop) {
        markerSymbolStyle = prop;
        return this;
    }

    public AAChartModel markerRadius(Float prop) {
        markerRadius = prop;
        return this;
    }

    /**
     * The x-axis labels, one per data point.
     */
    public AAChartModel categories(String[] prop) {
        categories = prop;
        return this;
    }

    /**
     * The lines to draw, each an AASeriesElement.
     */
    public AAChartModel series(Object[] prop) {
        series = prop;
        return this;
    }
}
