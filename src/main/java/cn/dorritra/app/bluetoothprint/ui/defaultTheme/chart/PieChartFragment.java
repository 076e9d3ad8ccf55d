/*
 * Shows a pie chart of part totals above a list of the same rows, for one of three kinds picked by
 * buttons rb1, rb2 and rb3, which send kind "0", "1" and "2". The first load, kind "0", runs only
 * once, at the first moment the page is both visible to the user and has a view; onViewCreated and
 * setUserVisibleHint share the isLazyLoaded flag for this. Each request posts the company and
 * device numbers with the kind to count/pie. On success pieDataBeans, the list the adapter was
 * given, is cleared and refilled with usable rows, and initPicChart rebuilds the chart from it.
 * Requests are tracked in disposables and cancelled in onDestroyView.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.PieDataAdapter;
import cn.dorritra.app.bluetoothprint.bean.PieDataBean;
import cn.dorritra.app.bluetoothprint.ui.view.LineChartMarkerView;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;
import cn.dorritra.app.bluetoothprint.util.http.HttpCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChartFragment extends Fragment {

    private RadioGroup rg;
    private PieChart picChart;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RecyclerView rv_item;
    private PieDataAdapter pieDataAdapter;
    /**
     * Handed to the adapter at creation, so it is cleared and refilled in place before each
     * notifyDataSetChanged.
     */
    private List<PieDataBean> pieDataBeans = new ArrayList<>();
    private HttpUtil mHttpUtil;
    /** The running requests, cancelled with the view so that no answer reaches dead views. */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Becomes true after the first load and stays true for this fragment instance, so a view that
     * is created again does not load by itself.
     */
    private boolean isLazyLoaded;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pie, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rg = view.findViewById(R.id.rg);
        rb1 = view.findViewById(R.id.rb1);
        rb2 = view.findViewById(R.id.rb2);
        rb3 = view.findViewById(R.id.rb3);
        rv_item = view.findViewById(R.id.rv_item);
        mHttpUtil = new HttpUtil();
        initAdapter();

        // check() only sets the button state; the click listeners below react to taps, so the
        // first load comes from the visibility logic, not from this call.
        rg.check(R.id.rb1);
        // Each tap sends a new request, even on the button already checked.
        rb1.setOnClickListener(v -> pie("0"));
        rb2.setOnClickListener(v -> pie("1"));
        rb3.setOnClickListener(v -> pie("2"));
        // A pager may mark this page visible before its view exists; the first load then waits
        // for the view.
        if (getUserVisibleHint() && !isLazyLoaded) {
            pie("0");
            isLazyLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a view the adapter and chart do not exist yet, so the load waits for
        // onViewCreated.
        if (isVisibleToUser && !isLazyLoaded && getView() != null) {
            pie("0");//懒加载，只在第一次可见时请求
            isLazyLoaded = true;
        }
    }

    private void initAdapter() {
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        rv_item.setLayoutManager(manager);

        pieDataAdapter = new PieDataAdapter(R.layout.item_pie_data_list, pieDataBeans);
        View headerView = getLayoutInflater().inflate(R.layout.head_view_pie, rv_item, false);
        picChart = headerView.findViewById(R.id.pic_chart);
        picChart.setNoDataText("");
        pieDataAdapter.addHeaderView(headerView);
        rv_item.setAdapter(pieDataAdapter);
    }

    private void pie(String type) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            // kind carries the value of the tapped button, "0", "1" or "2".
            jsonObject.put("kind", type);


            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/count/pie", jsonObject.toString(), new HttpCallBack() {
                @Override
                public void showDialog() {

                }

                @Override
                public void hideDialog() {
                }

                @Override
                public void addDisposable(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(String string) {
                    // Cleared before any check, and the rows told so. An early return leaves the
                    // list empty without a chart redraw.
                    pieDataBeans.clear();
                    pieDataAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    // A body that is not a JSON object throws here and reaches the catch, after
                    // the list was already cleared.
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            return;
                        }
                        // Only a success value whose text is "1" goes on; optString turns a
                        // numeric 1 into "1" too.
                        if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                            return;
                        } else {
                            if (!jsonObject.optString("success").equals("1")) {
                                return;
                            }
                        }

                        // optJSONArray gives null when data is absent or not an array.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray == null || jsonArray.length() == 0) {
                            return;
                        }

                        Object[] data = new Object[jsonArray.length()];
                        String[] partna = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Each element is turned back into text and mapped by Gson onto
                            // PieDataBean.
                            PieDataBean pieDataBean = GsonUtils.fromJson(object.toString(), PieDataBean.class);
                            // Rows missing partna or sumcnt are left out of both the list and the
                            // chart. engna is not checked, though initPicChart may use it as the
                            // label. sumcnt is decimal text such as "2.0000".
                            if (!TextUtils.isEmpty(pieDataBean.getPartna()) && !TextUtils.isEmpty(pieDataBean.getSumcnt())) {
                                pieDataBeans.add(pieDataBean);
                                partna[i] = pieDataBean.getPartna();
                                data[i] = mergeArrays(new Object[][]{{pieDataBean.getPartna(), Float.parseFloat(pieDataBean.getSumcnt())}});
                            }
                        }
                        LogUtils.e("pieDataBeans  " + pieDataBeans.size());
                        pieDataAdapter.notifyDataSetChanged();
                        // The chart is built from the filtered list, so it has the same rows as
                        // the list below it.
                        initPicChart(pieDataBeans);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String e) {
                }
            });
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins equal-length rows into one flat array in row order, so {{a, b}, {c, d}} gives [a, b,
     * c, d]. An empty outer array, or any row whose length differs from the first, gives an empty
     * array.
     */
    private static Object[] mergeArrays(Object[][] data) {
        if (data.length == 0)
            return new Object[0];
        int oneLength = data[0].length;
        for (int i = 1; i < data.length; i++) {
            if (oneLength != data[i].length)
                return new Object[0];
        }
        // Each row is copied to offset i × oneLength; with two rows of two, row 1 starts at index
        // 2 of a four-slot array.
        Object[] mergeArray = new Object[oneLength * data.length];
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, mergeArray, i * oneLength,
                    oneLength);
        }
        return mergeArray;
    }

    /**
     * Rebuilds the whole pie each time, one slice per bean, with sumcnt parsed as a float.
     */
    private void initPicChart(List<PieDataBean> pieDataBeans) {
        // Clears any slice selected on the previous data before the new data is set.
        picChart.highlightValues(null);
        List<PieEntry> pieEntries = new ArrayList<>();
        for (int i = 0; i < pieDataBeans.size(); i++) {
            PieDataBean pieDataBean = pieDataBeans.get(i);
            PieEntry pieEntry;
            String label;
            // The label is partna only when LANGUAGE2 is zh_CN or zh_TW. An unset or any other value
            // uses engna.
            if (TextUtils.isEmpty(MApp.mSp.getString("LANGUAGE2")) || !MApp.mSp.getString("LANGUAGE2").startsWith("zh_")) {
                label = pieDataBean.getEngna();
            } else {
                label = pieDataBean.getPartna();
            }
            // The label is also stored as the entry's data.
            pieEntry = new PieEntry(Float.parseFloat(pieDataBean.getSumcnt()), label, label);
            pieEntries.add(pieEntry);
        }
        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");

        //设置显示指示线样式
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //指示线颜色和切片的颜色一样
        pieDataSet.setUsingSliceColorAsValueLineColor(true);
        pieDataSet.setValueTextColor(Color.WHITE);
        // Starts with a large selection shift, which the delayed task below lowers to 12 after 200
        // ms.
        pieDataSet.setSelectionShift(40f);

        // Five colours; with more slices the data set repeats them in order, so slice 6 gets the
        // first colour again.
        ArrayList<Integer> pieColors = new ArrayList<>();
        pieColors.add(getResources().getColor(R.color.blue));
        pieColors.add(getResources().getColor(R.color.orange));
        pieColors.add(getResources().getColor(R.color.red));
        pieColors.add(getResources().getColor(R.color.greed));
        pieColors.add(getResources().getColor(R.color.ls_text_color));
        pieDataSet.setColors(pieColors);
        //通过PieData类来管理要显示的数据
        PieData data = new PieData(pieDataSet);
        data.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);//百分比颜色
        data.setValueTextSize(6f);
        // Together with setUsePercentValues(true) below, each slice shows its share of the total:
        // sumcnt 1 and 3 show as 25 % and 75 %.
        data.setValueFormatter(new PercentFormatter(picChart));
        Description description = new Description();
        description.setText("");

        picChart.setDescription(description);
        picChart.getLegend().setEnabled(false);//隐藏图例
        picChart.setEntryLabelColor(Color.BLACK);
        picChart.setEntryLabelTextSize(8f);
        picChart.setUsePercentValues(true);
        LineChartMarkerView mv = new LineChartMarkerView(getActivity());
        mv.setChartView(picChart); // For bounds control
        picChart.setMarker(mv); // Set the marker to the chart

        // setData replaces the previous pie data, and invalidate asks for a redraw with it.
        picChart.setData(data);
        picChart.invalidate();

        // 延时把选中偏移缩小
        picChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the data set field changes here, so the smaller shift shows the next time
                // the chart draws a selected slice.
                pieDataSet.setSelectionShift(12f);
            }
        }, 200);

    }


    /**
     * clear disposes every tracked request but keeps the container usable for a view created
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }
}
