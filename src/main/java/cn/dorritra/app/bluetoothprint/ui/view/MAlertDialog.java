/*
 * AlertDialog that stays open on outside touches, lets its input fields use the soft keyboard, and
 * hides that keyboard on each touch and on dismiss. The initWindow overloads centre the window
 * and, when given scale factors, size it as fractions of the default display of the Activity
 * passed to the constructor.
 */
package cn.dorritra.app.bluetoothprint.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;

import java.util.Objects;

/**
 * 自定义 AlertDialog
 */
public class MAlertDialog extends AlertDialog {

    private Activity activity;

    public MAlertDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initKeyboard();
        setCanceledOnTouchOutside(false);
    }

    private void initKeyboard() {
        Window window = getWindow();
        if (window != null) {
            // A dialog window can carry these flags, which keep the soft keyboard from appearing
            // for its EditTexts. Clearing them lets fields in a custom view take text input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // ADJUST_RESIZE shrinks the dialog to fit above the keyboard, and STATE_HIDDEN keeps
            // the keyboard closed when the dialog first appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * 更新弹窗大小
     */
    public void initWindow() {
        Objects.requireNonNull(getWindow()).setGravity(Gravity.CENTER);
    }

    public void initWindow(double scaleHeight) {
        Objects.requireNonNull(getWindow()).setGravity(Gravity.CENTER);
        Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = Objects.requireNonNull(getWindow()).getAttributes();
        // The height scales by scaleHeight, while the width is fixed at 70%. On a display 1080
        // wide and 1920 high, 0.5 gives a window 960 high and 756 wide.
        attr.height = (int) (currentDisplay.getHeight() * scaleHeight);
        attr.width = (int) (currentDisplay.getWidth() * 0.7);
        getWindow().setAttributes(attr);
    }

    public void initWindow(double scaleHeight, double scaleWidth) {
        Objects.requireNonNull(getWindow()).setGravity(Gravity.CENTER);
        Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = Objects.requireNonNull(getWindow()).getAttributes();
        // On a display 1080 wide and 1920 high, scaleHeight 0.6 and scaleWidth 0.9 give a window
        // 1152 high and 972 wide.
        attr.height = (int) (currentDisplay.getHeight() * scaleHeight);
        attr.width = (int) (currentDisplay.getWidth() * scaleWidth);
        getWindow().setAttributes(attr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the touch is delivered. HIDE_NOT_ALWAYS leaves it open
            // if it was forced open, and any failure here is printed while the touch is still
            // dispatched.
            if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchTouchEvent(ev);
    }

    // 隐藏虚拟按键或状态栏
    private void hideBottomUIMenu() {
        BarUtils.setNavBarVisibility(activity, false);
        BarUtils.setStatusBarVisibility(activity, false);
        // for new api versions.
        Window window = getWindow();
        if (window != null) {
            View decorView;
            int uiOptions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView = window.getDecorView();
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                decorView = window.getDecorView();
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the focused view still has its window
        // token. Only a focused TextView, which includes EditText, triggers this.
        View focus = getCurrentFocus();
        if (focus instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        super.dismiss();
    }

}
