/*
 * Puts a line-data entry's saledate in tv1 and its sumcnt in tv2.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.LineDataBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LineDataAdapter extends BaseQuickAdapter<LineDataBean, BaseViewHolder> {

    public LineDataAdapter(int layoutResID, List<LineDataBean> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LineDataBean lineDataBean) {
        baseViewHolder.setText(R.id.tv1, lineDataBean.getSaledate());
        // sumcnt is passed to setText as returned by the bean.
        baseViewHolder.setText(R.id.tv2, lineDataBean.getSumcnt());
    }
}
