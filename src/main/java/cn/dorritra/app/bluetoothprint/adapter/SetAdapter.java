/*
 * Fills one settings row with a title, an icon drawable and, unless skin type 4 is stored, a
 * tv_new text picked from the item's new flag and type.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.SetBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SetAdapter extends BaseQuickAdapter<SetBean, BaseViewHolder> {

    public SetAdapter(int layoutResID, List<SetBean> data) {
        super(layoutResID, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SetBean item) {
        baseViewHolder.setText(R.id.tv_title, item.getTitle());
        ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
        // The icon is taken as a drawable already held by the bean, with no loading step.
        iv_icon.setImageDrawable(item.getIcon());

        // skin type 4 leaves tv_new untouched
        if(MApp.mSp.getInt("skinType", 0) != 4){
            // Three outcomes: an item that is not new and has type 1 shows its subInfo, any new
            // item shows NEW, and the rest get an empty text.
            if (item.isNew() == false && 1 == item.getType()) {
                TextView tv_new = baseViewHolder.getView(R.id.tv_new);
                tv_new.setText(item.getSubInfo());
            } else if (item.isNew() == true) {
                baseViewHolder.setText(R.id.tv_new, "NEW");
            } else {
                // Setting the empty text clears what a recycled row showed for its previous item.
                baseViewHolder.setText(R.id.tv_new, "");
            }
        }

    }
}
