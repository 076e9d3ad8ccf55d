/*
 * Shows a line chart of per-date counts above a list of the same rows, loaded once from a server
 * when the view is created. onViewCreated builds the list with the chart as its header and then
 * calls line(), which posts the company and device numbers from MApp.mSp to the count/line
 * endpoint. On success the response's data array is parsed into lineDataBeans, the list the
 * adapter was given, and initLineChart turns those beans into chart entries. The request's
 * Disposable is kept in disposables and cleared in onDestroyView.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.LineDataAdapter;
import cn.dorritra.app.bluetoothprint.bean.LineDataBean;
import cn.dorritra.app.bluetoothprint.ui.view.AAChartCoreLib.AAChartConfiger.AAChartModel;
import cn.dorritra.app.bluetoothprint.ui.view.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import cn.dorritra.app.bluetoothprint.ui.view.LineChartMarkerView;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;
import cn.dorritra.app.bluetoothprint.util.http.HttpCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineChartFragment extends Fragment {

    private RecyclerView rv_item;
    private LineDataAdapter lineDataAdapter;
    private LineChart lineChart;
    /**
     * Final and handed to the adapter at creation, so the callback clears and refills it in place
     * and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private final List<LineDataBean> lineDataBeans = new ArrayList<>();
    private HttpUtil mHttpUtil;
    /** The running request, cancelled with the view so that its answer never reaches dead views. */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curve, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_item = view.findViewById(R.id.rv_item);
        // mHttpUtil must exist before line() posts the request.
        mHttpUtil = new HttpUtil();
        // initAdapter must run before line(), because the success callback uses lineDataAdapter
        // and lineChart, which are set only there.
        initAdapter();
        line();
    }

    /**
     * Puts the chart in a header view of the list, so it scrolls with the rows; lineChart is
     * looked up inside that header, not in the fragment layout.
     */
    private void initAdapter() {
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        rv_item.setLayoutManager(manager);
        lineDataAdapter = new LineDataAdapter(R.layout.item_line_data_list, lineDataBeans);
        View headerView = getLayoutInflater().inflate(R.layout.head_view_line, rv_item, false);
        lineChart = headerView.findViewById(R.id.lineChart);
        lineChart.setNoDataText("");
        lineDataAdapter.addHeaderView(headerView);
        rv_item.setAdapter(lineDataAdapter);
    }

    /**
     * The x value of each entry is the row index k, not a running count. A row skipped for an
     * empty date or count therefore leaves a gap on the axis and an empty label in xVal. sumcnt
     * must be a base-10 int string.
     */
    private void initLineChart() {
        // Sized to every row and filled with empty labels, so a skipped row's index gives an empty
        // label in the formatter, not null.
        String[] xVal = new String[lineDataBeans.size()];
        Arrays.fill(xVal, "");
        int maxInt = 0;
        List<Entry> entries = new ArrayList<>();
        for (int k = 0; k < lineDataBeans.size(); k++) {
            if (TextUtils.isEmpty(lineDataBeans.get(k).getSaledate())) {
                continue;
            }
            if (TextUtils.isEmpty(lineDataBeans.get(k).getSumcnt())) {
                continue;
            }
            xVal[k] = lineDataBeans.get(k).getSaledate();
            // A value such as "12.5" makes parseInt throw NumberFormatException, which the
            // caller's catch of JSONException does not handle.
            int val = Integer.parseInt(lineDataBeans.get(k).getSumcnt());
            // The date is passed as the entry's data as well as its axis label.
            Entry entry = new Entry(k, val, xVal[k]);
            entries.add(entry);
            // maxInt keeps the largest count seen and stays 0 when no row is plotted.
            if (maxInt < val) {
                maxInt = val;
            }
        }
        // Y轴上限：最大值取整到十位后再加 20
        maxInt = (maxInt / 10 * 10) + 20;
        lineChart.setNoDataTextColor(Color.parseColor("#f2f2f2"));
        // Zoom is off and drag highlighting is turned off below, so only a tap selects a point and
        // shows the marker set at the end.
        lineChart.setScaleEnabled(false);//禁止缩放

        lineChart.setHighlightPerTapEnabled(true);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);//是否绘制边框
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setExtraBottomOffset(10f);
        //===========X轴=========
        XAxis xl = lineChart.getXAxis();
        //转换X轴刻度值
        xl.setValueFormatter(new IndexAxisValueFormatter(xVal));
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(true);
        xl.setAxisLineColor(Color.GRAY);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextSize(10);

        // Forces exactly one label per row, spread evenly over the axis, matching the one label
        // per index in xVal.
        xl.setLabelCount(lineDataBeans.size(), true);        //===========Y轴=========
        YAxis leftAxis = lineChart.getAxisLeft();

        // With a largest count of 47 the cap is 40 + 20 = 60; with 50 it is 70; with no plotted
        // rows it is 20.
        leftAxis.setAxisMaxValue(maxInt);
        leftAxis.setAxisLineColor(Color.parseColor("#f2f2f2"));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.GRAY);
        leftAxis.setDrawAxisLine(true);
        // The axis starts at zero whatever the data, so the fill under the line reaches the
        // bottom.
        leftAxis.setAxisMinimum(0);
        leftAxis.setEnabled(true);
        xl.setTextSize(10);



        // Only the left axis shows values.
        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.setEnabled(false);

        LineDataSet set1;
        set1 = new LineDataSet(entries, "");
        set1.setColor(Color.parseColor("#FFA2A2"));//线条颜色
        set1.setLineWidth(1f);//线条宽度

        set1.setDrawCircles(true);
        set1.setCircleColor(Color.parseColor("#008CFF"));//圆点颜色
        set1.setCircleHoleColor(Color.parseColor("#008CFF"));//圆圈中间点颜色

        // Horizontal bezier mode draws a smoothed curve through the points, not straight segments.
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);


        set1.setDrawFilled(true);
        set1.setFillColor(Color.parseColor("#F2F2F2"));

        set1.setHighlightEnabled(true);
        set1.setHighLightColor(Color.YELLOW);

        set1.setHighlightLineWidth(1f);
        // create a data object with the data sets
        LineData data = new LineData(set1);
        data.setDrawValues(true);
        lineChart.setData(data);
        // A new marker is made each time initLineChart runs and replaces the chart's previous one.
        LineChartMarkerView mv = new LineChartMarkerView(getActivity());
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

    }

    /**
     * Posts COMPNO and DEVNO from MApp.mSp as JSON to the base address stored under URL plus the
     * count/line path. The dialog and error hooks do nothing, so a failed request leaves the list
     * and chart unchanged.
     */
    private void line() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));

            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/count/line", jsonObject.toString(), new HttpCallBack() {
                @Override
                public void showDialog() {

                }

                @Override
                public void hideDialog() {
                }

                @Override
                public void addDisposable(Disposable d) {
                    // Collected so that onDestroyView can cancel the request.
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String string) {
                    // Cleared before any check, and the rows told so. Each early return below
                    // therefore leaves the list empty without redrawing the chart.
                    lineDataBeans.clear();
                    lineDataAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    try {
                        // A body that is not a JSON object throws here and goes to the catch
                        // below, after the list was already cleared.
                        JSONObject jsonObject = new JSONObject(string);
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            return;
                        }
                        // Only a success value whose text is "1" goes on; optString turns a
                        // numeric 1 into "1" as well, while 0 or a missing key returns.
                        if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                            return;
                        } else {
                            if (!jsonObject.optString("success").equals("1")) {
                                return;
                            }
                        }

                        // optJSONArray gives null when data is absent or not an array, and that
                        // case returns like an empty array.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray == null || jsonArray.length() == 0) {
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Each element is turned back into text and mapped by Gson onto
                            // LineDataBean.
                            LineDataBean lineDataBean = GsonUtils.fromJson(object.toString(), LineDataBean.class);
                            lineDataBeans.add(lineDataBean);
                        }
                        // The rows are refreshed before the chart is built from the same list.
                        lineDataAdapter.notifyDataSetChanged();
                        initLineChart();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String e) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a line chart model from fixed values: seven month categories, one series of seven
     * numbers, data labels off and marker radius 7.
     */
    AAChartModel configureLineChart() {
        return new AAChartModel()
                .chartType("line")
                .animationType("linear")
                .title("")
                .dataLabelsEnabled(false)
                .markerSymbolStyle("borderBlank")
                .markerRadius(7f)
                .categories(new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月"})
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("Berlin")
                                .color("#ff0000")
                                .data(new Object[]{450, 432, 401, 454, 590, 530, 510,}),
                });
    }

    /**
     * CompositeDisposable.clear disposes every tracked request but, unlike dispose, leaves the
     * container usable, so a view created again can add new requests.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }
}
