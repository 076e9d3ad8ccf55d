/*
 * Looks up the settings screen's widgets in a root view by resource id and stores each one in a
 * field of the given ProgressBarActivity. Eight of these widgets, the add/remove image buttons
 * plus btn_edit and bt_test, also get a click listener that forwards every click to the activity's
 * single onClick method. The binder keeps those eight views so it can detach their listeners
 * later. All lookups run once in the constructor, and unbind() reverses them once; a second
 * unbind() throws.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class ProgressBarActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses a null value here to detect that it
   * has already run.
   */
  private ProgressBarActivity target;

  /**
   * The eight view fields below hold the widgets that carry click listeners, so unbind() can
   * detach those listeners after the activity's own fields are cleared.
   */
  private View viewIbYRemove;

  private View viewIbYAdd;

  private View viewIbTRemove;

  private View viewIbTAdd;

  private View viewIbRayRemove;

  private View viewIbRayAdd;

  private View viewBtnEdit;

  private View viewBtTest;

  /**
   * Uses the window's decor view as the search root, so any id in the activity's whole view tree
   * can be found.
   */
  public ProgressBarActivity_ViewBinding(ProgressBarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target parameter is final because the anonymous listeners below capture it and call
   * onClick on it.
   */
  public ProgressBarActivity_ViewBinding(final ProgressBarActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent under source or the view is not the
    // requested class; the quoted field name only appears in that error message.
    target.ib_left = Utils.findRequiredViewAsType(source, R.id.ib_left, "field 'ib_left'", ImageButton.class);
    target.ib_right = Utils.findRequiredViewAsType(source, R.id.ib_right, "field 'ib_right'", ImageButton.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_devno = Utils.findRequiredViewAsType(source, R.id.tv_devno, "field 'tv_devno'", TextView.class);
    target.tv_balaqty = Utils.findRequiredViewAsType(source, R.id.tv_balaqty, "field 'tv_balaqty'", TextView.class);
    target.tv_useqty = Utils.findRequiredViewAsType(source, R.id.tv_useqty, "field 'tv_useqty'", TextView.class);
    // A clickable widget is found and cast in two steps so the untyped view can be kept in
    // viewIbYRemove and given a listener.
    view = Utils.findRequiredView(source, R.id.ib_y_remove, "field 'ib_y_remove' and method 'onClick'");
    target.ib_y_remove = Utils.castView(view, R.id.ib_y_remove, "field 'ib_y_remove'", ImageButton.class);
    viewIbYRemove = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks until the current one has been
    // handled, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All eight listeners call the same onClick, so that method must tell the buttons apart by
        // the clicked view, for example by its id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_y_add, "field 'ib_y_add' and method 'onClick'");
    target.ib_y_add = Utils.castView(view, R.id.ib_y_add, "field 'ib_y_add'", ImageButton.class);
    viewIbYAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_t_remove, "field 'ib_t_remove' and method 'onClick'");
    target.ib_t_remove = Utils.castView(view, R.id.ib_t_remove, "field 'ib_t_remove'", ImageButton.class);
    viewIbTRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_t_add, "field 'ib_t_add' and method 'onClick'");
    target.ib_t_add = Utils.castView(view, R.id.ib_t_add, "field 'ib_t_add'", ImageButton.class);
    viewIbTAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The image views, switches and seek bars bound from here on get no listener in this class;
    // they are only stored for the activity to use.
    target.iv_v_1 = Utils.findRequiredViewAsType(source, R.id.iv_v_1, "field 'iv_v_1'", ImageView.class);
    target.iv_v_2 = Utils.findRequiredViewAsType(source, R.id.iv_v_2, "field 'iv_v_2'", ImageView.class);
    target.iv_v_3 = Utils.findRequiredViewAsType(source, R.id.iv_v_3, "field 'iv_v_3'", ImageView.class);
    target.iv_v_4 = Utils.findRequiredViewAsType(source, R.id.iv_v_4, "field 'iv_v_4'", ImageView.class);
    target.iv_f_1 = Utils.findRequiredViewAsType(source, R.id.iv_f_1, "field 'iv_f_1'", ImageView.class);
    target.iv_f_2 = Utils.findRequiredViewAsType(source, R.id.iv_f_2, "field 'iv_f_2'", ImageView.class);
    target.iv_f_3 = Utils.findRequiredViewAsType(source, R.id.iv_f_3, "field 'iv_f_3'", ImageView.class);
    target.iv_f_4 = Utils.findRequiredViewAsType(source, R.id.iv_f_4, "field 'iv_f_4'", ImageView.class);
    target.iv_f_5 = Utils.findRequiredViewAsType(source, R.id.iv_f_5, "field 'iv_f_5'", ImageView.class);
    target.sw_jinzhi = Utils.findRequiredViewAsType(source, R.id.sw_jinzhi, "field 'sw_jinzhi'", Switch.class);
    target.sw_et_lock = Utils.findRequiredViewAsType(source, R.id.sw_et_lock, "field 'sw_et_lock'", Switch.class);
    target.sw_mirroring = Utils.findRequiredViewAsType(source, R.id.sw_mirroring, "field 'sw_mirroring'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ib_ray_remove, "field 'ib_ray_remove' and method 'onClick'");
    target.ib_ray_remove = Utils.castView(view, R.id.ib_ray_remove, "field 'ib_ray_remove'", ImageButton.class);
    viewIbRayRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_ray_add, "field 'ib_ray_add' and method 'onClick'");
    target.ib_ray_add = Utils.castView(view, R.id.ib_ray_add, "field 'ib_ray_add'", ImageButton.class);
    viewIbRayAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.iv_ray_1 = Utils.findRequiredViewAsType(source, R.id.iv_ray_1, "field 'iv_ray_1'", ImageView.class);
    target.iv_ray_2 = Utils.findRequiredViewAsType(source, R.id.iv_ray_2, "field 'iv_ray_2'", ImageView.class);
    target.iv_ray_3 = Utils.findRequiredViewAsType(source, R.id.iv_ray_3, "field 'iv_ray_3'", ImageView.class);
    target.iv_ray_4 = Utils.findRequiredViewAsType(source, R.id.iv_ray_4, "field 'iv_ray_4'", ImageView.class);
    // btn_edit is cast to Button, not ImageButton, so a layout that declares it as a different
    // widget type fails here at bind time.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btn_edit' and method 'onClick'");
    target.btn_edit = Utils.castView(view, R.id.btn_edit, "field 'btn_edit'", Button.class);
    viewBtnEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.sw_material = Utils.findRequiredViewAsType(source, R.id.sw_material, "field 'sw_material'", Switch.class);
    target.sw_print = Utils.findRequiredViewAsType(source, R.id.sw_print, "field 'sw_print'", Switch.class);
    view = Utils.findRequiredView(source, R.id.bt_test, "field 'bt_test' and method 'onClick'");
    target.bt_test = Utils.castView(view, R.id.bt_test, "field 'bt_test'", Button.class);
    viewBtTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The three seek bars are bound without listeners, so any change handling for them is not set
    // up by this binder.
    target.sb_su = Utils.findRequiredViewAsType(source, R.id.sb_su, "field 'sb_su'", SeekBar.class);
    target.sb_dy = Utils.findRequiredViewAsType(source, R.id.sb_dy, "field 'sb_dy'", SeekBar.class);
    target.sb_ray = Utils.findRequiredViewAsType(source, R.id.sb_ray, "field 'sb_ray'", SeekBar.class);
    target.tv_su1 = Utils.findRequiredViewAsType(source, R.id.tv_su1, "field 'tv_su1'", TextView.class);
    target.tv_su2 = Utils.findRequiredViewAsType(source, R.id.tv_su2, "field 'tv_su2'", TextView.class);
    target.tv_su3 = Utils.findRequiredViewAsType(source, R.id.tv_su3, "field 'tv_su3'", TextView.class);
    target.tv_su4 = Utils.findRequiredViewAsType(source, R.id.tv_su4, "field 'tv_su4'", TextView.class);
    target.tv_dy1 = Utils.findRequiredViewAsType(source, R.id.tv_dy1, "field 'tv_dy1'", TextView.class);
    target.tv_dy2 = Utils.findRequiredViewAsType(source, R.id.tv_dy2, "field 'tv_dy2'", TextView.class);
    target.tv_dy3 = Utils.findRequiredViewAsType(source, R.id.tv_dy3, "field 'tv_dy3'", TextView.class);
    target.tv_dy4 = Utils.findRequiredViewAsType(source, R.id.tv_dy4, "field 'tv_dy4'", TextView.class);
    target.tv_dy5 = Utils.findRequiredViewAsType(source, R.id.tv_dy5, "field 'tv_dy5'", TextView.class);
    target.tv_ray1 = Utils.findRequiredViewAsType(source, R.id.tv_ray1, "field 'tv_ray1'", TextView.class);
    target.tv_ray2 = Utils.findRequiredViewAsType(source, R.id.tv_ray2, "field 'tv_ray2'", TextView.class);
    target.tv_ray3 = Utils.findRequiredViewAsType(source, R.id.tv_ray3, "field 'tv_ray3'", TextView.class);
    target.tv_ray4 = Utils.findRequiredViewAsType(source, R.id.tv_ray4, "field 'tv_ray4'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressBarActivity target = this.target;
    // A second call finds target already null and throws here, before any field or listener is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeat call fails fast at the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to the views; any code that reads these
    // fields after unbind() will see null.
    target.ib_left = null;
    target.ib_right = null;
    target.tv_title = null;
    target.tv_devno = null;
    target.tv_balaqty = null;
    target.tv_useqty = null;
    target.ib_y_remove = null;
    target.ib_y_add = null;
    target.ib_t_remove = null;
    target.ib_t_add = null;
    target.iv_v_1 = null;
    target.iv_v_2 = null;
    target.iv_v_3 = null;
    target.iv_v_4 = null;
    target.iv_f_1 = null;
    target.iv_f_2 = null;
    target.iv_f_3 = null;
    target.iv_f_4 = null;
    target.iv_f_5 = null;
    target.sw_jinzhi = null;
    target.sw_et_lock = null;
    target.sw_mirroring = null;
    target.ib_ray_remove = null;
    target.ib_ray_add = null;
    target.iv_ray_1 = null;
    target.iv_ray_2 = null;
    target.iv_ray_3 = null;
    target.iv_ray_4 = null;
    target.btn_edit = null;
    target.sw_material = null;
    target.sw_print = null;
    target.bt_test = null;
    target.sb_su = null;
    target.sb_dy = null;
    target.sb_ray = null;
    target.tv_su1 = null;
    target.tv_su2 = null;
    target.tv_su3 = null;
    target.tv_su4 = null;
    target.tv_dy1 = null;
    target.tv_dy2 = null;
    target.tv_dy3 = null;
    target.tv_dy4 = null;
    target.tv_dy5 = null;
    target.tv_ray1 = null;
    target.tv_ray2 = null;
    target.tv_ray3 = null;
    target.tv_ray4 = null;

    // Each listener captures the activity, so clearing it breaks the view-to-listener-to-activity
    // link; this step relies on the eight view fields still being set, which the constructor
    // guarantees.
    viewIbYRemove.setOnClickListener(null);
    viewIbYRemove = null;
    viewIbYAdd.setOnClickListener(null);
    viewIbYAdd = null;
    viewIbTRemove.setOnClickListener(null);
    viewIbTRemove = null;
    viewIbTAdd.setOnClickListener(null);
    viewIbTAdd = null;
    viewIbRayRemove.setOnClickListener(null);
    viewIbRayRemove = null;
    viewIbRayAdd.setOnClickListener(null);
    viewIbRayAdd = null;
    viewBtnEdit.setOnClickListener(null);
    viewBtnEdit = null;
    viewBtTest.setOnClickListener(null);
    viewBtTest = null;
  }
}
