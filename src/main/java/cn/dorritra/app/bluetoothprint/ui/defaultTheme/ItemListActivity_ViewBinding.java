/*
 * Connects each view field of ItemListActivity to the view with the matching id under a root view,
 * and clears all of those fields again on unbind.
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

import com.google.android.material.tabs.TabLayout;

public class ItemListActivity_ViewBinding implements Unbinder {
  private ItemListActivity target;

  /**
   * Uses the window's decor view as the root, so the content view must already be set when this
   * runs.
   */
  public ItemListActivity_ViewBinding(ItemListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ItemListActivity_ViewBinding(ItemListActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, and the quoted field name appears in
    // that error.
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
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ItemListActivity target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail. The fields are then nulled so
    // the activity no longer holds its views.
    this.target = null;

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
    target.tabLayout = null;
  }
}
