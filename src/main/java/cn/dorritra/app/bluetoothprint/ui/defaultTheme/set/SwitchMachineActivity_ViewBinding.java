/*
 * Binds the single bt_shutdown button of SwitchMachineActivity from a root view, attaching no
 * listener, and clears it again in unbind().
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class SwitchMachineActivity_ViewBinding implements Unbinder {
  private SwitchMachineActivity target;

  /**
   * Searches the window's whole decor view for the button.
   */
  public SwitchMachineActivity_ViewBinding(SwitchMachineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SwitchMachineActivity_ViewBinding(SwitchMachineActivity target, View source) {
    this.target = target;

    // Throws if bt_shutdown is absent or not a Button.
    target.bt_shutdown = Utils.findRequiredViewAsType(source, R.id.bt_shutdown, "field 'bt_shutdown'", Button.class);
  }

  @Override
  public void unbind() {
    SwitchMachineActivity target = this.target;
    // unbind() works only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_shutdown = null;
  }
}
