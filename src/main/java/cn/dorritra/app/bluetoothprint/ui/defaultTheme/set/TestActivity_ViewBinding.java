/*
 * Connects TestActivity's annotated fields and its click handler to the views in its layout, and
 * undoes that on unbind. Fifteen view fields are filled by id lookup. Nine of those buttons also
 * get a debouncing click listener that forwards to the activity's single onClick, which then
 * switches on the view id. Each clicked view is kept in its own field so unbind can remove the
 * listener later.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorritra.app.bluetoothprint.R;

public class TestActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind checks it to reject a second call.
   */
  private TestActivity target;

  /**
   * These hold the views that get the click listeners set below, one per button in the activity's
   * OnClick list; unbind needs them to detach those listeners.
   */
  private View sendClickView;
  private View charClickView;
  private View test1ClickView;
  private View test2ClickView;
  private View test3ClickView;
  private View test4ClickView;
  private View test5ClickView;
  private View rgbClickView;
  private View skinSetClickView;

  public TestActivity_ViewBinding(TestActivity target) {
    // Searches the activity's whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    target.et_data = Utils.findRequiredViewAsType(source, R.id.et_data, "field 'et_data'", EditText.class);
    View view;
    // findRequiredView followed by castView keeps the plain View for the listener while giving the
    // field its Button type; either call throws IllegalStateException if the id is missing or the
    // type is wrong.
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'bt_send' and method 'onClick'");
    target.bt_send = Utils.castView(view, R.id.bt_send, "field 'bt_send'", Button.class);
    sendClickView = view;
    // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread has
    // run; doClick passes the clicked view on so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_char, "field 'bt_char' and method 'onClick'");
    target.bt_char = Utils.castView(view, R.id.bt_char, "field 'bt_char'", Button.class);
    charClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The four direction buttons get no click listener here; TestActivity sets its own touch
    // listeners on them.
    target.bt_up = Utils.findRequiredViewAsType(source, R.id.bt_up, "field 'bt_up'", Button.class);
    target.bt_left = Utils.findRequiredViewAsType(source, R.id.bt_left, "field 'bt_left'", Button.class);
    target.bt_right = Utils.findRequiredViewAsType(source, R.id.bt_right, "field 'bt_right'", Button.class);
    target.bt_down = Utils.findRequiredViewAsType(source, R.id.bt_down, "field 'bt_down'", Button.class);
    view = Utils.findRequiredView(source, R.id.bt_test1, "field 'bt_test1' and method 'onClick'");
    target.bt_test1 = Utils.castView(view, R.id.bt_test1, "field 'bt_test1'", Button.class);
    test1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_test2, "field 'bt_test2' and method 'onClick'");
    target.bt_test2 = Utils.castView(view, R.id.bt_test2, "field 'bt_test2'", Button.class);
    test2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_test3, "field 'bt_test3' and method 'onClick'");
    target.bt_test3 = Utils.castView(view, R.id.bt_test3, "field 'bt_test3'", Button.class);
    test3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_test4, "field 'bt_test4' and method 'onClick'");
    target.bt_test4 = Utils.castView(view, R.id.bt_test4, "field 'bt_test4'", Button.class);
    test4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_test5, "field 'bt_test5' and method 'onClick'");
    target.bt_test5 = Utils.castView(view, R.id.bt_test5, "field 'bt_test5'", Button.class);
    test5ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_rgb, "field 'bt_rgb' and method 'onClick'");
    target.bt_rgb = Utils.castView(view, R.id.bt_rgb, "field 'bt_rgb'", Button.class);
    rgbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_skin_set, "field 'bt_skin_set' and method 'onClick'");
    target.bt_skin_set = Utils.castView(view, R.id.bt_skin_set, "field 'bt_skin_set'", Button.class);
    skinSetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // Throws on a second unbind instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the view tree.
    target.tv_message = null;
    target.et_data = null;
    target.bt_send = null;
    target.bt_char = null;
    target.bt_up = null;
    target.bt_left = null;
    target.bt_right = null;
    target.bt_down = null;
    target.bt_test1 = null;
    target.bt_test2 = null;
    target.bt_test3 = null;
    target.bt_test4 = null;
    target.bt_test5 = null;
    target.bt_rgb = null;
    target.bt_skin_set = null;

    // Each listener is an inner class holding target, so removing it stops the view from keeping
    // the activity reachable; these fields are non-null here only because the constructor set all
    // nine.
    sendClickView.setOnClickListener(null);
    sendClickView = null;
    charClickView.setOnClickListener(null);
    charClickView = null;
    test1ClickView.setOnClickListener(null);
    test1ClickView = null;
    test2ClickView.setOnClickListener(null);
    test2ClickView = null;
    test3ClickView.setOnClickListener(null);
    test3ClickView = null;
    test4ClickView.setOnClickListener(null);
    test4ClickView = null;
    test5ClickView.setOnClickListener(null);
    test5ClickView = null;
    rgbClickView.setOnClickListener(null);
    rgbClickView = null;
    skinSetClickView.setOnClickListener(null);
    skinSetClickView = null;
  }
}
