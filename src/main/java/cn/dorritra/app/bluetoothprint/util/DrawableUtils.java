package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class DrawableUtils {
    /**
     * The theme's borderless item background, so a tapped tile shows its pressed state.
     */
    public static Drawable newTileBackground(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return context.getResources().getDrawable(value.resourceId, context.getTheme());
    }
}
