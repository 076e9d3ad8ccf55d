package cn.dorritra.app.bluetoothprint.ui.view.AAChartCoreLib.AAChartConfiger;

/**
 * One series of an AAChartModel: its name, colour (e.g. "#ff0000") and values.
 */
public class AASeriesElement {
    public String name;
    public Object color;
    public Object[] data;

    public AASeriesElement name(String prop) {
        name = prop;
        return this;
    }

    public AASeriesElement color(Object prop) {
        color = prop;
        return this;
    }

    public AASeriesElement data(Object[] prop) {
        data = prop;
        return this;
    }
}
