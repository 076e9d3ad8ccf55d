/*
 * Binds the sixteen view fields that SystemActivity declares to views in its layout, and clears
 * them again on unbind. One constructor takes the activity alone and searches its window's decor
 * view; the other takes any root view to search. Each field is filled by id lookup with a type
 * check, and unbind nulls the same set of fields, so the two lists must change together.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class SystemActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets it to null, which is how a second unbind
     * is detected.
     */
    private SystemActivity target;

    public SystemActivity_ViewBinding(SystemActivity target) {
        // Uses the whole window's decor view as the search root, so it must run after the
        // activity's content view is set, or the lookups find nothing and throw.
        this(target, target.getWindow().getDecorView());
    }

    public SystemActivity_ViewBinding(SystemActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is absent under source or the view is
        // not of the given class; the quoted string names the field in that error message.
        target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
        target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
        target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
        target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);
        target.tv_system_text_0 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_0, "field 'tv_system_text_0'", TextView.class);
        target.tv_system_text_1 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_1, "field 'tv_system_text_1'", TextView.class);
        target.tv_system_text_2 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_2, "field 'tv_system_text_2'", TextView.class);
        target.tv_system_text_3 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_3, "field 'tv_system_text_3'", TextView.class);
        target.tv_system_text_4 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_4, "field 'tv_system_text_4'", TextView.class);
        target.tv_system_text_5 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_5, "field 'tv_system_text_5'", TextView.class);
        target.tv_system_text_6 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_6, "field 'tv_system_text_6'", TextView.class);
        target.tv_system_text_7 = Utils.findRequiredViewAsType(source, R.id.tv_system_text_7, "field 'tv_system_text_7'", TextView.class);
        target.bt_updata = Utils.findRequiredViewAsType(source, R.id.bt_updata, "field 'bt_updata'", Button.class);
        target.bt_f_updata = Utils.findRequiredViewAsType(source, R.id.bt_f_updata, "field 'bt_f_updata'", Button.class);
    }

    @Override
    public void unbind() {
        SystemActivity target = this.target;
        // A second unbind fails at once instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view field drops the activity's references to the view tree; none of these
        // fields may be used after this.
        target.ib_left = null;
        target.ib_right = null;
        target.tv_title = null;
        target.tv_devno = null;
        target.tv_balaqty = null;
        target.tv_useqty = null;
        target.tv_system_text_0 = null;
        target.tv_system_text_1 = null;
        target.tv_system_text_2 = null;
        target.tv_system_text_3 = null;
        target.tv_system_text_4 = null;
        target.tv_system_text_5 = null;
        target.tv_system_text_6 = null;
        target.tv_system_text_7 = null;
        target.bt_updata = null;
        target.bt_f_updata = null;
    }
}
