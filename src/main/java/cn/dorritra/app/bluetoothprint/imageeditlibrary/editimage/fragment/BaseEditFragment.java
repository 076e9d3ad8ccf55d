/*
 * Base of the editor's bottom pages: it records the host editor on attach, and each page defines
 * how it is entered (onShow) and how it returns to the main menu (backToMain).
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;

/**
 * 编辑页面底部各功能页的基类：activity is the editor, set once the page is attached
 */
public abstract class BaseEditFragment extends Fragment {
    protected EditImageActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (EditImageActivity) context;
    }

    /**
     * 进入本功能页
     */
    public abstract void onShow();

    /**
     * 返回主菜单
     */
    public abstract void backToMain();
}
