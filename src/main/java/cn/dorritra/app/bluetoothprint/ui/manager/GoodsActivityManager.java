/*
 * Prepares tag tabs: initTagsData trims a tag list down to the tags that some part uses and picks
 * a default, and showTag rebuilds a TabLayout from that list. Selecting a tab posts a MessageEvent
 * keyed by SELECT_TAG with the tab's TagsBean on the default EventBus, so listeners react through
 * their subscribers. The display language is read once, when the manager is created.
 */
package cn.dorritra.app.bluetoothprint.ui.manager;

import android.text.TextUtils;
import android.view.View;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.bean.TagsBean;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;
import cn.dorritra.app.bluetoothprint.util.skin.SkinManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GoodsActivityManager {

    private String language = MApp.mSp.getString("LANGUAGE2");

    public static final String SELECT_TAG = "select_tag";

    /**
     * This changes the caller's list: a tag is removed when no part's tags string contains its
     * tagNo as a substring. For example, tags A1, B2 and C3 with parts tagged "A1,C3" and null
     * leave A1 and C3, and "A1" is returned. The first tag is returned only when more than one
     * remain, which matches showTag showing tabs only then; one or none gives "". partlistBeans
     * must be non-null whenever tagsBeans is non-empty.
     */
    public String initTagsData(List<TagsBean> tagsBeans, List<PartlistBean> partlistBeans) {
        if (null == tagsBeans) return "";
        List<TagsBean> unusedTags = new ArrayList<>();
        boolean unused;
        for (int y = 0; y < tagsBeans.size(); y++) {
            TagsBean tagsBean = tagsBeans.get(y);
            String tagNo = tagsBean.getTagNo();
            unused = true;
            for (int x = 0; x < partlistBeans.size(); x++) {
                PartlistBean partlistBean = partlistBeans.get(x);
                String partTags = partlistBean.getTags();
                if (null != partTags && partTags.contains(tagNo)) {
                    unused = false;
                    break;
                }
            }

            if (unused) {
                unusedTags.add(tagsBean);
            }
        }
        tagsBeans.removeAll(unusedTags);

        if (tagsBeans.size() > 1) {
            return tagsBeans.get(0).getTagNo();
        }

        return "";
    }

    /**
     * Tabs and their listener are rebuilt from scratch on each call, and each tab carries its
     * TagsBean as its tag. Chinese names are used for zh_CN and zh_TW, English names otherwise.
     */
    public void showTag(TabLayout btTab, List<TagsBean> tagsBeans) {
        int tabColor = SkinManager.getInstance().getColor("bt1", R.color.colorPrimary);
        btTab.setSelectedTabIndicatorColor(tabColor);
        btTab.setTabTextColors(tabColor, tabColor);
        // Old listeners are cleared so that repeated calls leave exactly one listener attached.
        btTab.clearOnTabSelectedListeners();
        btTab.removeAllTabs();
        if (null != tagsBeans && tagsBeans.size() > 1) {
            btTab.setVisibility(View.VISIBLE);
            for (int x = 0; x < tagsBeans.size(); x++) {
                TagsBean tagsBean = tagsBeans.get(x);
                if (!TextUtils.isEmpty(language) && (language.equals("zh_CN") || language.equals("zh_TW"))) {
                    btTab.addTab(btTab.newTab().setText(tagsBean.getChineseName()).setTag(tagsBean));
                } else {
                    btTab.addTab(btTab.newTab().setText(tagsBean.getEnglishName()).setTag(tagsBean));
                }
            }
        } else {
            btTab.setVisibility(View.GONE);
        }
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // posts no event. Only later selections reach the EventBus.
        btTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EventBus.getDefault().post(new MessageEvent<>(SELECT_TAG, tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
