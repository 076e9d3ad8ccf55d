/*
 * ButterKnife binding for EditSizeActivity that fills only the six header views; the list and the
 * two buttons are looked up in initView instead. The constructor writes the fields from the source
 * view, taking the decor view when only the activity is given, and unbind sets them back to null.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class EditSizeActivity_ViewBinding implements Unbinder {
    private EditSizeActivity target;


    public EditSizeActivity_ViewBinding(EditSizeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditSizeActivity_ViewBinding(EditSizeActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another class, naming the field
        // in the message.
        target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
        target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
        target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
        target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);
    }

    @Override
    public void unbind() {
        EditSizeActivity target = this.target;
        // Only the first unbind succeeds; later calls throw because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ib_left = null;
        target.ib_right = null;
        target.tv_title = null;
        target.tv_devno = null;
        target.tv_balaqty = null;
        target.tv_useqty = null;
    }
}
