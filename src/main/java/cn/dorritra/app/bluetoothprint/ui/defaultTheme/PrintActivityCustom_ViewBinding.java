/*
 * Connects PrintActivityCustom's view fields to views in a layout through ButterKnife's Utils
 * lookups, and clears them again. The one-argument constructor searches the activity window's
 * decor view; the two-argument one searches any given view. unbind nulls the fields and forgets
 * the target, and calling it a second time throws.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class PrintActivityCustom_ViewBinding implements Unbinder {
  private PrintActivityCustom target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set.
   */
  public PrintActivityCustom_ViewBinding(PrintActivityCustom target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrintActivityCustom_ViewBinding(PrintActivityCustom target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws an
    // IllegalStateException whose message includes the quoted field description. A failure in the
    // middle leaves the earlier fields already assigned.
    target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
    target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
    target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);
    target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    target.iv_picfile = Utils.findRequiredViewAsType(source, R.id.iv_picfile, "field 'iv_picfile'", ImageView.class);
    target.ll_material = Utils.findRequiredViewAsType(source, R.id.ll_material, "field 'll_material'", LinearLayout.class);
    target.bt_start = Utils.findRequiredViewAsType(source, R.id.bt_start, "field 'bt_start'", Button.class);
    target.custom_width = Utils.findRequiredViewAsType(source, R.id.custom_width, "field 'custom_width'", EditText.class);
    target.custom_height = Utils.findRequiredViewAsType(source, R.id.custom_height, "field 'custom_height'", EditText.class);
    // The radius selector is bound as a Spinner, so the layout view with this id must be a Spinner
    // or a subclass of it.
    target.select_radius = Utils.findRequiredViewAsType(source, R.id.select_radius, "field 'select_radius'", Spinner.class);
  }

  @Override
  public void unbind() {
    PrintActivityCustom target = this.target;
    // The target reference doubles as the bound flag, which is why a second unbind fails here
    // instead of nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled, so the target no longer holds these views
    // after unbinding.
    target.ib_left = null;
    target.ib_right = null;
    target.tv_title = null;
    target.tv_devno = null;
    target.tv_useqty = null;
    target.tv_balaqty = null;
    target.tv_message = null;
    target.iv_picfile = null;
    target.ll_material = null;
    target.bt_start = null;
    target.custom_width = null;
    target.custom_height = null;
    target.select_radius = null;
  }
}
