package cn.dorritra.app.bluetoothprint.util.skin;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

/**
 * Skins: 0 is the default, 4 the "ls" skin. The choice is kept in the pref skinType, which
 * SkinManager reads on every lookup.
 */
public class ThemeManager {
    public static void setSkin(Context context, int skinType) {
        SPUtils.getInstance("bluetoothprint").put("skinType", skinType);
    }
}
