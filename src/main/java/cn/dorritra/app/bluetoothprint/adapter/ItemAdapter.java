/*
 * Fills one item row with a title and, in image mode, a picture. The title comes from the item's
 * language entries or, failing that, from mtypena. The picture is fetched by GlideToSVG when the
 * address contains .svg and by Glide otherwise, or is a default drawable when attfile is empty.
 * The constructor used sets the language code and either the image mode or the home-list flag.
 */
package cn.dorritra.app.bluetoothprint.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.ItemBean;
import cn.dorritra.app.bluetoothprint.util.GlideToSVG;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ItemAdapter extends BaseQuickAdapter<ItemBean, BaseViewHolder> {

    /**
     * Compared by equals against zh_CN and zh_TW on every bind, so it must not be null.
     */
    private String language;
    /**
     * Set only by the boolean constructor; it chooses which default drawable an item without
     * attfile gets.
     */
    private boolean isHome;

    public ItemAdapter(int layoutResID, List<ItemBean> data, String language) {
        super(layoutResID, data);
        this.language = language;
        type = 0;
    }

    /**
     * 0 binds iv_attfile and any other value leaves the image view alone; the constructor taking
     * isHome keeps 0.
     */
    private int type = 0; // 0 图 ， 1 无图

    public ItemAdapter(int layoutResID, List<ItemBean> data, String language, int type) {
        super(layoutResID, data);
        this.language = language;
        this.type = type;
    }

    public ItemAdapter(int layoutResID, List<ItemBean> data, String language, boolean isHome) {
        super(layoutResID, data);
        this.language = language;
        this.isHome = isHome;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemBean item) {

        TextView tvMtypena = holder.getView(R.id.tv_mtypena);

        // Stays empty for zh_CN and zh_TW, so those languages always show mtypena.
        String langtxt = "";
        List<ItemBean.LanguageBean> languageBeanList = item.getLanguage();
        if(languageBeanList != null && item.getLanguage().size() > 0){
            // Every entry with a non-empty langno and langtxt and langno other than 1 overwrites
            // langtxt, so the last one wins: entries (1,A),(2,B),(3,C) with language en give C.
            for (int i = 0; i < item.getLanguage().size(); i++) {
                ItemBean.LanguageBean languageBean = item.getLanguage().get(i);
                if(languageBean != null && !TextUtils.isEmpty(languageBean.getLangno()) && !TextUtils.isEmpty(languageBean.getLangtxt())){
                    if (!this.language.equals("zh_CN") && !this.language.equals("zh_TW")) { //非中简繁体
                        if(!languageBean.getLangno().equals("1")){ //非中文,就展示英文
                            langtxt =  languageBean.getLangtxt();
                        }
                    }
                }
            }
        }

        tvMtypena.setText(TextUtils.isEmpty(langtxt) ? item.getMtypena() : langtxt);

        if (type == 0) {
            ImageView iv_attfile = holder.getView(R.id.iv_attfile);
            if (!TextUtils.isEmpty(item.getAttfile())) {
                final String url = item.getAttfile();
                // The tag records the address this recycled view asked for last; the Glide
                // callback compares it so a late image for an earlier item is not shown.
                iv_attfile.setTag(url);
                // When offline no request is made for a non-empty attfile.
                if (NetworkUtils.isConnected()) {
                    // The test looks for .svg anywhere in the address, query string included.
                    if (item.getAttfile().contains(".svg")) {
                        GlideToSVG.load(MApp.instance, iv_attfile, url);
                    } else {
                        Glide.with(iv_attfile.getContext()).load(url).into(new SimpleTarget < Drawable > () {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition <? super Drawable > transition) {
                                String tag = (String) iv_attfile.getTag();
                                if (TextUtils.equals(url, tag)) {
                                    iv_attfile.setImageDrawable(drawable);
                                }
                            }
                        });
                    }
                }
            } else {
                // With no attfile, home lists show class_one_default and others show
                // img_err_default. The tag and any load still running for an earlier item of this
                // recycled view are dropped first, so no late image replaces the default.
                iv_attfile.setTag(null);
                Glide.with(iv_attfile.getContext()).clear(iv_attfile);
                if(isHome){
                    iv_attfile.setImageResource(R.drawable.class_one_default);
                } else {
                    iv_attfile.setImageResource(R.drawable.img_err_default);
                }
            }
        }
    }
}
