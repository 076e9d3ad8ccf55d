/*
 * Builds a fixed list of fourteen language rows and shows them through LocaleAdapter in rv_item,
 * which LocaleActivity_ViewBinding fills. onCreate sets the title and then builds the list. A tap
 * saves the choice and redraws the rows, but the screen stays open. Unlike FeedbackActivity, this
 * screen does not add itself to HomeActivity.activities. Its back-home item opens HomeActivity and
 * finishes this screen.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.LocaleAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.LocaleBean;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Language list. Tapping a row stores its language tag under "LANGUAGE2" and posts the LocaleBean
 * on EventBus; the next screen applies it.
 */
public class LocaleActivity extends BaseActivity {
    /**
     * Set by LocaleActivity_ViewBinding; initAdapter dereferences it, so binding must have run
     * first.
     */
    @BindView(R.id.rv_item)
    RecyclerView rv_item;


    @Override
    protected int initLayoutView() {
        return R.layout.activity_locale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.setting_text_1));
        initAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    //点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_back_home) {
            // Starts a HomeActivity with no intent flags, then closes this screen.
            startActivity(new Intent(context, HomeActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {
        // Each row's code is the language tag MApp.initAppLanguage applies, e.g. "da_DK" for the
        // fifth row. Adding a language needs a tag that initAppLanguage knows.
        List<LocaleBean> mList = new ArrayList<>();
        // The order of these adds is the row order, and the click position indexes this same list
        // through getData.
        mList.add(new LocaleBean(getString(R.string.Locale_0), "en_US"));
        mList.add(new LocaleBean(getString(R.string.Locale_1), "zh_CN"));
        mList.add(new LocaleBean(getString(R.string.Locale_2), "zh_TW"));
        mList.add(new LocaleBean(getString(R.string.Locale_3), "ar_EG"));
        mList.add(new LocaleBean(getString(R.string.Locale_4), "da_DK"));
        mList.add(new LocaleBean(getString(R.string.Locale_5), "de_DE"));
        mList.add(new LocaleBean(getString(R.string.Locale_6), "es_ES"));
        mList.add(new LocaleBean(getString(R.string.Locale_7), "fr_FR"));
        mList.add(new LocaleBean(getString(R.string.Locale_8), "it_IT"));
        mList.add(new LocaleBean(getString(R.string.Locale_9), "iw_IL"));
        mList.add(new LocaleBean(getString(R.string.Locale_10), "pl_PL"));
        mList.add(new LocaleBean(getString(R.string.Locale_11), "pt_PT"));
        mList.add(new LocaleBean(getString(R.string.Locale_12), "ru_RU"));
        mList.add(new LocaleBean(getString(R.string.Locale_13), "ja_JP"));

        RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        rv_item.setLayoutManager(mLayoutManager);

        LocaleAdapter localeAdapter = new LocaleAdapter(R.layout.item_locale, mList);
        rv_item.setAdapter(localeAdapter);

        // position is the index of the tapped row in the adapter's data, for example 4 for the
        // "da_DK" row.
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the post, so subscribers that read "LANGUAGE2" while handling the
                // event see the new code.
                MApp.mSp.put("LANGUAGE2", localeAdapter.getData().get(position).getLanguageno());
                EventBus.getDefault().post(localeAdapter.getData().get(position));
                // Rebinds every row; the list itself is unchanged.
                localeAdapter.notifyDataSetChanged();
            }
        });
    }
}
