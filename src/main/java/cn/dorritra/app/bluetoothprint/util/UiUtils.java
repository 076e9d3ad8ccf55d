/*
 * Styles check boxes with a skin drawable and frees bitmaps held by ImageViews. The recycle
 * helpers chain from view to drawable to bitmap, and each step skips null.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.util.skin.SkinManager;

public class UiUtils {
    /**
     * 选择框
     */
    public static void checkBoxButtonDrawable(Context context, CheckBox checkBox) {
        checkBox.setBackground(DrawableUtils.newTileBackground(context));
        Drawable drawable = SkinManager.getInstance().getDrawable("checkbox_style", R.drawable.checkbox_style);
        // setCompoundDrawables draws with the bounds given, so they must be set first; 48 is in
        // pixels.
        drawable.setBounds(0, 0, 48, 48);
        checkBox.setCompoundDrawables(drawable, null, null, null);
        // Removing the button drawable leaves the skin drawable as the only box shown.
        checkBox.setButtonDrawable(null);
    }

    /**
     * 释放 背景图资源
     */
    public static void recycleBackgroundBitMap(ImageView imageView) {
        if (imageView != null) {
            // The cast needs a BitmapDrawable or null; any other drawable type throws
            // ClassCastException.
            recycleBitmapDrawable((BitmapDrawable) imageView.getBackground());
        }
    }

    /**
     * 释放 图片资源
     */
    public static void recycleImageViewBitMap(ImageView imageView) {
        if (imageView != null) {
            recycleBitmapDrawable((BitmapDrawable) imageView.getDrawable());
        }
    }

    /**
     * 释放 图片资源
     */
    private static void recycleBitmapDrawable(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            recycleBitmap(bitmapDrawable.getBitmap());
        }
    }


    public static void recycleBitmap(Bitmap bitmap) {
        // Skips bitmaps already recycled. A recycled bitmap can't be drawn, so views still showing
        // it need a new image.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
