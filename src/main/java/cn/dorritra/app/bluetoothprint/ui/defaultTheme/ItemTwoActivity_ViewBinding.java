/*
 * Binds the activity's @BindView fields. Each field receives the view with the matching id, looked
 * up under a source view that defaults to the window's decor view. unbind nulls the same fields
 * and can run only once per binding.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class ItemTwoActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private ItemTwoActivity target;

    public ItemTwoActivity_ViewBinding(ItemTwoActivity target) {
        // With no source view given, lookups start from the window's decor view, so the layout
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ItemTwoActivity_ViewBinding(ItemTwoActivity target, View source) {
        this.target = target;

        // ButterKnife throws if the id is missing or the view is not the expected type; the quoted
        // field name appears in that error.
        target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
        target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
        target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
        target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);

        target.ll_query = Utils.findRequiredViewAsType(source, R.id.ll_query, "field 'll_query'", LinearLayout.class);
        target.ib_clear = Utils.findRequiredViewAsType(source, R.id.ib_clear, "field 'ib_clear'", ImageButton.class);
        target.rv_item = Utils.findRequiredViewAsType(source, R.id.rv_item, "field 'rv_item'", RecyclerView.class);
        target.et_query = Utils.findRequiredViewAsType(source, R.id.et_query, "field 'et_query'", EditText.class);
        target.ib_query = Utils.findRequiredViewAsType(source, R.id.ib_query, "field 'ib_query'", ImageButton.class);
    }

    @Override
    public void unbind() {
        ItemTwoActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding no longer references the activity.
        this.target = null;

        // Nulls every bound field, so the activity keeps no references to its views after
        // unbinding.
        target.ib_left = null;
        target.ib_right = null;
        target.tv_title = null;
        target.tv_devno = null;
        target.tv_balaqty = null;
        target.tv_useqty = null;

        target.ll_query = null;
        target.ib_clear = null;
        target.rv_item = null;
        target.et_query = null;
        target.ib_query = null;
    }
}
