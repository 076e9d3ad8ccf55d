/*
 * Fills one part row with a name chosen by the language code and, when online, the picfile image,
 * fetched by GlideToSVG for .svg addresses and by Glide otherwise.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.util.GlideToSVG;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PartlistAdapter extends BaseQuickAdapter<PartlistBean, BaseViewHolder> {

    private final String language;

    public PartlistAdapter(int layoutResID, List<PartlistBean> data, String language) {
        super(layoutResID, data);
        this.language = language;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PartlistBean item) {
        // An empty language code shows engna even when engna itself is empty.
        if (TextUtils.isEmpty(language)) {
            baseViewHolder.setText(R.id.tv_partna, item.getEngna());
        } else {
            // Otherwise zh_CN and zh_TW show partna, and any other code shows engna, or partna
            // when engna is empty.
            if (language.equals("zh_CN") || language.equals("zh_TW")) { //中文简体和中文繁体显示中文
                baseViewHolder.setText(R.id.tv_partna, item.getPartna());
            } else {
                if (!TextUtils.isEmpty(item.getEngna())) { //若存在英文显示英文
                    baseViewHolder.setText(R.id.tv_partna, item.getEngna());
                } else {
                    baseViewHolder.setText(R.id.tv_partna, item.getPartna()); // 若英文不存在就显示当前默认语言
                }
            }
        }

        ImageView iv_attfile = baseViewHolder.getView(R.id.iv_attfile);
        // An empty picfile, or no network, leaves the image view untouched, with no default
        // picture set.
        if (!TextUtils.isEmpty(item.getPicfile())) {
            final String url = item.getPicfile();
            if (NetworkUtils.isConnected()) {
                if (item.getPicfile().contains(".svg")) {
                    GlideToSVG.load(MApp.instance, iv_attfile, url);
                } else {
                    // Glide is given the application context, so the request follows the
                    // application's lifecycle rather than the screen's.
                    Glide.with(MApp.instance).load(url).into(iv_attfile);
                }
            }
        }
    }
}
