/*
 * Marker popup for an MPAndroidChart chart that shows the highlighted entry's attached data as a
 * time and its y value as a count. The fields are initialised after the super constructor has
 * inflated the layout, so findViewById finds both text views. getOffset centres the marker
 * horizontally and lifts it above the touched point.
 */
package cn.dorritra.app.bluetoothprint.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import cn.dorritra.app.bluetoothprint.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

@SuppressLint("ViewConstructor")
public class LineChartMarkerView extends MarkerView {
  private TextView tvTime = findViewById(R.id.tv_time);
  private TextView tvCount = findViewById(R.id.tv_count);

  public LineChartMarkerView(Context context) {
    super(context, R.layout.layout_markerview);
  }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {

    tvTime.setText("" + e.getData());
    // The y value is truncated, so 12.8 shows as 12. A null data object shows as "null".
    tvCount.setText(getResources().getText(R.string.data_chart_text_6).toString() + ":" + (int) e.getY());

    super.refreshContent(e, highlight);
  }

  @Override
  public MPPointF getOffset() {
    return new MPPointF(-(getWidth() / 2), -getHeight() * 1.5f);
  }
}
