/*
 * The editor's main menu page. Each of its five buttons hands off to the host editor: to pick a
 * picture, open the sticker or text page, clear the picture, or compose and print with the
 * editor's current print type. Entering the page or going back only resets the editor to no mode.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;

/**
 * 主菜单：选图片、贴图、文字、清除图片、打印
 */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_edit_image_main_menu, null);
        mainView.findViewById(R.id.btn_image).setOnClickListener(this);
        mainView.findViewById(R.id.btn_sticker).setOnClickListener(this);
        mainView.findViewById(R.id.btn_text).setOnClickListener(this);
        mainView.findViewById(R.id.btn_clear).setOnClickListener(this);
        mainView.findViewById(R.id.btn_save).setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id, and an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.btn_image:// 选择图片
                activity.showPicSeleDialog();
                break;
            case R.id.btn_sticker:// 贴图
                activity.selectBottomGallery(EditImageActivity.MODE_STICKERS);
                break;
            case R.id.btn_text:// 文字
                activity.selectBottomGallery(EditImageActivity.MODE_TEXT);
                break;
            case R.id.btn_clear:// 清除图片
                activity.clearImage();
                break;
            case R.id.btn_save:// 合成并打印
                // The print type comes from the editor itself, so this page keeps no print setting
                // of its own.
                activity.onSaveBtnClick(activity.mPrintType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        activity.mode = EditImageActivity.MODE_NONE;
    }

    @Override
    public void backToMain() {
        // This page already is the main menu, so going back only resets the mode, just as entering
        // does.
        onShow();
    }
}
