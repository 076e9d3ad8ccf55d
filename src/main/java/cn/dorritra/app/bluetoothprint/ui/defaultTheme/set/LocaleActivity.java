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
 * Language list. Tapping a row stores its code under "LANGUAGE2" and posts the LocaleBean on
 * EventBus.
 */
public class LocaleActivity extends BaseActivity {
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
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_back_home) {
            // This screen is never added to HomeActivity.activities. Back-home therefore starts
            // HomeActivity and finishes only itself.
            startActivity(new Intent(context, HomeActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {
        // Codes "0" to "13" follow the row order. Tapping the fifth row stores "4". Adding a
        // language needs the next code, "14".
        List<LocaleBean> mList = new ArrayList<>();
        mList.add(new LocaleBean(getString(R.string.Locale_0), "0"));
        mList.add(new LocaleBean(getString(R.string.Locale_1), "1"));
        mList.add(new LocaleBean(getString(R.string.Locale_2), "2"));
        mList.add(new LocaleBean(getString(R.string.Locale_3), "3"));
        mList.add(new LocaleBean(getString(R.string.Locale_4), "4"));
        mList.add(new LocaleBean(getString(R.string.Locale_5), "5"));
        mList.add(new LocaleBean(getString(R.string.Locale_6), "6"));
        mList.add(new LocaleBean(getString(R.string.Locale_7), "7"));
        mList.add(new LocaleBean(getString(R.string.Locale_8), "8"));
        mList.add(new LocaleBean(getString(R.string.Locale_9), "9"));
        mList.add(new LocaleBean(getString(R.string.Locale_10), "10"));
        mList.add(new LocaleBean(getString(R.string.Locale_11), "11"));
        mList.add(new LocaleBean(getString(R.string.Locale_12), "12"));
        mList.add(new LocaleBean(getString(R.string.Locale_13), "13"));

        RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        rv_item.setLayoutManager(mLayoutManager);

        LocaleAdapter localeAdapter = new LocaleAdapter(R.layout.item_locale, mList);
        rv_item.setAdapter(localeAdapter);

        // The position is an index into the adapter data, which is the same list built above.
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the event is posted, so a subscriber reading LANGUAGE2 already
                // finds the new value.
                MApp.mSp.put("LANGUAGE2", localeAdapter.getData().get(position).getLanguageno());
                EventBus.getDefault().post(localeAdapter.getData().get(position));
                // Redraws every row after the choice is stored.
                localeAdapter.notifyDataSetChanged();
            }
        });
    }
}
