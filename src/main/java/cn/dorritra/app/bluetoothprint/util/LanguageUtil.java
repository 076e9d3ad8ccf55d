/*
 * Applies a Locale to a context's resources, and maps the language code stored under "LANGUAGE2"
 * in MApp.mSp to an integer for image picking. The two methods share only that stored value:
 * changeAppLanguage logs it but applies the locale it is passed.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.dorritra.app.bluetoothprint.MApp;

import java.util.Locale;

public class LanguageUtil {
    private static String tag = "LanguageUtil";

    /**
     * 修改app语言
     */
    public static void changeAppLanguage(Context context, Locale locale, boolean reStart) {
        Log.i(tag, "语言类型：" + MApp.mSp.getString("LANGUAGE2"));
        Resources res = context.getResources();
        // 获得屏幕参数：主要是分辨率，像素等。
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        // API 17 and later set the locale through setLocale; older versions assign the public
        // locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Pushes the edited configuration back into the same Resources, keeping its current
        // display metrics.
        res.updateConfiguration(config, dm);
    }

    /**
     * 获取图片选择语言类型
     */
    public static int initPictureAppLanguage() {
        // es_ES and any code not listed both give 2, so the values 3, 7 and 8 are never returned.
        int language = 2;
        String appLanguage = MApp.mSp.getString("LANGUAGE2");
        switch (appLanguage) {
            case "zh_CN":
                language = 0;
                break;
            case "zh_TW":
                language = 1;
                break;
            case "es_ES":
                language = 2;
                break;
            case "de_DE":
                language = 4;
                break;
            case "fr_FR":
                language = 5;
                break;
            case "ja_JP":
                language = 6;
                break;
            case "pt_PT":
                language = 9;
                break;
            default:
                language = 2;
                break;
        }
        return language;
    }
}
