package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class BluetoothDevicesActivity_ViewBinding implements Unbinder {
  private BluetoothDevicesActivity target;

  public BluetoothDevicesActivity_ViewBinding(BluetoothDevicesActivity target) {
    // Binds against the window's decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BluetoothDevicesActivity_ViewBinding(BluetoothDevicesActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has a different type.
    target.device_list_view = Utils.findRequiredViewAsType(source, R.id.device_list_view, "field 'device_list_view'", RecyclerView.class);
    target.bt_query = Utils.findRequiredViewAsType(source, R.id.bt_query, "field 'bt_query'", Button.class);
  }

  @Override
  public void unbind() {
    BluetoothDevicesActivity target = this.target;
    // Bindings can be cleared once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device_list_view = null;
    target.bt_query = null;
  }
}
