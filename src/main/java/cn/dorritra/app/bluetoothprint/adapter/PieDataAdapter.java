/*
 * Fills one pie-data row with a part name chosen by the stored language code, then the partno and
 * sumcnt.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PieDataBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PieDataAdapter extends BaseQuickAdapter<PieDataBean, BaseViewHolder> {

    /**
     * Read once when the adapter is created, so a language stored later shows only in a new
     * adapter.
     */
    String languageno = MApp.mSp.getString("LANGUAGE2");

    public PieDataAdapter(int layoutResID, List<PieDataBean> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PieDataBean pieDataBean) {

        // An empty value, zh_CN or zh_TW shows partna. Any other language shows engna.
        if(TextUtils.isEmpty(languageno)){
            baseViewHolder.setText(R.id.tv1, pieDataBean.getPartna());
        } else {
            // The test is only the zh_ prefix, so any stored code beginning with zh_ takes partna.
            if(languageno.startsWith("zh_")){ // 中文
                baseViewHolder.setText(R.id.tv1, pieDataBean.getPartna());
            } else { // 英文
                baseViewHolder.setText(R.id.tv1, pieDataBean.getEngna());
            }
        }

        baseViewHolder.setText(R.id.tv2, pieDataBean.getPartno());
        baseViewHolder.setText(R.id.tv3, pieDataBean.getSumcnt());
    }
}
