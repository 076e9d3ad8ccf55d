/*
 * Shows and hides one XPopup loading popup through a lazily created singleton shared across the
 * app.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * 提示加载工具类
 */
public class TipsUtil {
    public static TipsUtil tipsUtil;
    public LoadingPopupView popupView;

    //单例模式
    public synchronized static TipsUtil getInstance() {
        if (tipsUtil == null) {
            tipsUtil = new TipsUtil();
        }
        return tipsUtil;
    }

    /**
     * Touches outside don't close the popup. Each call overwrites popupView, so hideDialog reaches
     * only the latest popup.
     */
    public void showDialog(Context context, String tips) {
        popupView = (LoadingPopupView) new XPopup.Builder(context)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asLoading(tips).show();
    }

    /**
     * Clearing the field makes a repeated call do nothing.
     */
    public void hideDialog() {
        if (popupView != null) {
            popupView.dismiss();
            popupView = null;
        }
    }


}
