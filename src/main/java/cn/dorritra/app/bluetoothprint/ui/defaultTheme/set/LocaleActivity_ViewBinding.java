/*
 * Fills LocaleActivity's rv_item from a root view and clears it on unbind.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class LocaleActivity_ViewBinding implements Unbinder {
  private LocaleActivity target;

  public LocaleActivity_ViewBinding(LocaleActivity target) {
    // With only the activity given, the window's decor view is the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public LocaleActivity_ViewBinding(LocaleActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not a RecyclerView.
    target.rv_item = Utils.findRequiredViewAsType(source, R.id.rv_item, "field 'rv_item'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LocaleActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_item = null;
  }
}
