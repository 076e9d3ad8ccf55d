package cn.dorritra.app.bluetoothprint.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {
    /**
     * 设置弹窗宽度
     * Call after show(), once the window exists. The dialog is made 80% of the screen wide; its
     * height still wraps its content.
     */
    public static void initDialogSize(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (metrics.widthPixels * 0.8);
            window.setAttributes(lp);
        }
    }
}
