/*
 * Shows a two-page chart screen: a header with the device number and two quantity counts read from
 * MApp.mSp, and a TabLayout tied to a ViewPager that pages between a LineChartFragment and a
 * PieChartFragment. onCreate fills the header first, then builds the parallel titles and fragments
 * lists and hands them to an inline pager adapter. The back controls finish this screen. The home
 * controls finish it and then every activity in HomeActivity.activities.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.chart.LineChartFragment;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.chart.PieChartFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DataChartActivity extends BaseActivity {
    @BindView(R.id.ib_left)
    ImageButton ib_left;
    @BindView(R.id.ib_right)
    ImageButton ib_right;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_devno)
    TextView tv_devno;
    @BindView(R.id.tv_balaqty)
    TextView tv_balaqty;
    @BindView(R.id.tv_useqty)
    TextView tv_useqty;

    /**
     * Parallel to titles: the page at each index belongs to the tab titled by the same index, so
     * both lists must be filled in the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.setting_text_9));
        initViewData();

        // setupWithViewPager below rebuilds the tabs from the adapter's getPageTitle, so the
        // labels shown come from the titles list.
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.data_chart_text_0)));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.data_chart_text_1)));

        titles.add(getResources().getString(R.string.data_chart_text_0));
        titles.add(getResources().getString(R.string.data_chart_text_1));
        fragments.add(new LineChartFragment());
        fragments.add(new PieChartFragment());
        // getItem hands back the fragment instances already held in the list rather than creating
        // new ones on each call.
        view_pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            // Left empty, so the adapter does not remove a page's fragment or save its state when
            // the page leaves the pager; the instances in fragments stay in use.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        tabs.setupWithViewPager(view_pager);//将TabLayout和ViewPager关联起来。
    }

    @Override
    protected int initLayoutView() {
        return R.layout.activity_data_chart;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            finish();
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViewData() {
        tv_title.setText(getString(R.string.setting_text_9));
        // Values come from the shared preferences wrapper; balaqty and useqty show "0" when
        // nothing has been stored under those keys.
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
        ib_left.setOnClickListener((v) -> finish());
        // Same behaviour as the action_back_home menu item: finish this screen, then every
        // activity in HomeActivity.activities.
        ib_right.setOnClickListener(view -> {
            finish();
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
    }
}
