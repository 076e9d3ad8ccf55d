/*
 * Fills the nine view fields that TopUpActivity marks with BindView by looking each id up under a
 * root view, and unbind sets them back to null.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class TopUpActivity_ViewBinding implements Unbinder {
  private TopUpActivity target;

  /**
   * Uses the activity window's decor view as the root, so each id is searched across the whole
   * window.
   */
  public TopUpActivity_ViewBinding(TopUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopUpActivity_ViewBinding(TopUpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or its view is not of the stated class,
    // and names the field in the message.
    target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
    target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
    target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
    target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);
    target.et_qrcode = Utils.findRequiredViewAsType(source, R.id.et_qrcode, "field 'et_qrcode'", EditText.class);
    target.iv_qucode = Utils.findRequiredViewAsType(source, R.id.iv_qucode, "field 'iv_qucode'", ImageView.class);
    target.bt_next = Utils.findRequiredViewAsType(source, R.id.bt_next, "field 'bt_next'", Button.class);
  }

  @Override
  public void unbind() {
    TopUpActivity target = this.target;
    // target doubles as the bound flag: a second unbind throws IllegalStateException instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.ib_left = null;
    target.ib_right = null;
    target.tv_title = null;
    target.tv_devno = null;
    target.tv_balaqty = null;
    target.tv_useqty = null;
    target.et_qrcode = null;
    target.iv_qucode = null;
    target.bt_next = null;
  }
}
