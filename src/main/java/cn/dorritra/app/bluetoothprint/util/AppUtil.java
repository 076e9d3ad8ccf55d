package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    /**
     * The app's version code as text, "" when it cannot be read.
     */
    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
