/*
 * Singleton that looks up drawables and colours by resource name and falls back to a given id.
 * init must run before any lookup, because both getters use the stored context. The skin prefix is
 * chosen anew on each lookup, so a skin change takes effect from the next call.
 */
package cn.dorritra.app.bluetoothprint.util.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.SPUtils;

/**
 * Looks up skinned resources by name: with the "ls" skin (skinType 4) a resource named
 * "ls_" + name wins over the default one when it exists.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    private Context context;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context outlives any single Activity, so the singleton can keep it.
        this.context = context.getApplicationContext();
    }

    public Drawable getDrawable(String resName, int defResId) {
        return context.getResources().getDrawable(resolve(resName, "drawable", defResId), context.getTheme());
    }

    public int getColor(String resName, int defResId) {
        return context.getResources().getColor(resolve(resName, "color", defResId), context.getTheme());
    }

    private int resolve(String resName, String type, int defResId) {
        // skinType is read on every call: with 4, "bg" is looked up as "ls_bg"; any other value
        // uses the plain name.
        String prefix = SPUtils.getInstance("bluetoothprint").getInt("skinType", 0) == 4 ? "ls_" : "";
        Resources resources = context.getResources();
        int id = resources.getIdentifier(prefix + resName, type, context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and then the default id is used.
        return id != 0 ? id : defResId;
    }
}
