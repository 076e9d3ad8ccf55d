/*
 * Shows the settings as a list of rows, each opening another screen when tapped. initAdapter
 * builds the row data and the classes list side by side, and the click listener turns a row
 * position into an Intent for the class at that position. While it lives, the activity is
 * registered in HomeActivity.activities, so the back-home menu entry can finish this screen and
 * the others registered there in one step.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.SetAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.SetBean;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.DataChartActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.FeedbackActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.LocaleActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.ProgressBarActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.SystemActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.TestActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.TopUpActivity;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 * The settings list. Each row is titled as the screen it opens titles itself.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Bound in onCreate before initAdapter uses it.
     */
    private RecyclerView rv_item;

    /**
     * The screen each row opens, in row order.
     */
    private final List<Class<?>> classes = new ArrayList<>();

    @Override
    protected int initLayoutView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so "back home" from the screens opened here finishes this list too.
        HomeActivity.activities.add(this);
        initActionBar(getString(R.string.action_settings));
        rv_item = findViewById(R.id.rv_item);
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // Removed again so the shared list does not keep a destroyed activity.
        HomeActivity.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home menu supplies the back-home entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow closes only this screen.
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            // Finishes every registered activity, this one included.
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                // finish() only schedules the end, so each onDestroy removes its entry later and
                // the list keeps its size during this loop.
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The third SetBean value is the row type: 0 for a plain row here, and 1 for the row that
     * shows the version text.
     */
    private void initAdapter() {
        List<SetBean> mList = new ArrayList<>();
        // Each row added to mList needs its screen added to classes right after it; a row without
        // a matching class opens the wrong screen or fails with an index out of range.
        mList.add(new SetBean(getString(R.string.setting_text_0), ContextCompat.getDrawable(this, R.drawable.ic_set_param), 0, "", false));
        classes.add(ProgressBarActivity.class);
        mList.add(new SetBean(getString(R.string.setting_text_1), ContextCompat.getDrawable(this, R.drawable.ic_set_language), 0, "", false));
        classes.add(LocaleActivity.class);
        mList.add(new SetBean(getString(R.string.setting_text_2), ContextCompat.getDrawable(this, R.drawable.ic_set_bluetooth), 0, "", false));
        classes.add(BluetoothDevicesActivity.class);
        mList.add(new SetBean(getString(R.string.setting_text_4), ContextCompat.getDrawable(this, R.drawable.ic_set_test), 0, "", false));
        classes.add(TestActivity.class);
        // Type 1: the row shows the app version beside its title.
        mList.add(new SetBean(getString(R.string.setting_text_6), ContextCompat.getDrawable(this, R.drawable.ic_set_system), 1, "V " + AppUtils.getAppVersionName(), false));
        classes.add(SystemActivity.class);
        mList.add(new SetBean(getString(R.string.setting_text_8), ContextCompat.getDrawable(this, R.drawable.ic_set_topup), 0, "", false));
        classes.add(TopUpActivity.class);
        mList.add(new SetBean(getString(R.string.setting_text_9), ContextCompat.getDrawable(this, R.drawable.ic_set_chart), 0, "", false));
        classes.add(DataChartActivity.class);
        mList.add(new SetBean(getString(R.string.set_text_23), ContextCompat.getDrawable(this, R.drawable.ic_set_feedback), 0, "", false));
        classes.add(FeedbackActivity.class);

        rv_item.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        SetAdapter setAdapter = new SetAdapter(R.layout.item_setting, mList);
        rv_item.setAdapter(setAdapter);

        // The position indexes mList, and so classes, which follow the same order.
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // classes is filled once, from onCreate, so the position stays valid as long as
                // the rows do not change after that.
                startActivity(new Intent(context, classes.get(position)));
            }
        });
    }
}
