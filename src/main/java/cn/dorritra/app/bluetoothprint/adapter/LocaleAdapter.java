/*
 * Shows each language's name with a check box that is ticked only for the row whose languageno
 * matches the value stored under LANGUAGE2.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.widget.CheckBox;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.LocaleBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LocaleAdapter extends BaseQuickAdapter<LocaleBean, BaseViewHolder> {

    public LocaleAdapter(int layoutResID, List<LocaleBean> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LocaleBean item) {
        baseViewHolder.setText(R.id.tv_title, item.getLanguagena());
        CheckBox cb = baseViewHolder.getView(R.id.cb);
        // Read again on every bind with 0 as the default, so a newly stored choice appears on the
        // next bind of each row.
        String languageno = MApp.mSp.getString("LANGUAGE2", "0");
        // Both branches set the box, because a recycled row would otherwise keep the previous
        // row's tick.
        if (languageno.equals(item.getLanguageno())) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }
}
