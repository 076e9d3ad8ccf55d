/*
 * ButterKnife binding for DataChartActivity: the constructor looks up the eight annotated views in
 * a source view and writes them into the activity's fields, and unbind clears them again. The
 * one-argument constructor uses the window's decor view as the source, so it must run after the
 * activity's content view is set.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

import com.google.android.material.tabs.TabLayout;

public class DataChartActivity_ViewBinding implements Unbinder {
    private DataChartActivity target;

    public DataChartActivity_ViewBinding(DataChartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DataChartActivity_ViewBinding(DataChartActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the requested class; the quoted field name goes into that error message.
        target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
        target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
        target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
        target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);

        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        DataChartActivity target = this.target;
        // A second unbind call fails here, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views once bindings are
        // released.
        target.ib_left = null;
        target.ib_right = null;
        target.tv_title = null;
        target.tv_devno = null;
        target.tv_balaqty = null;
        target.tv_useqty = null;

        target.tabs = null;
        target.view_pager = null;
    }
}
