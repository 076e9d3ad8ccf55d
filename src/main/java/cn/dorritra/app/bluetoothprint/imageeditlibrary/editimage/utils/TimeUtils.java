package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * Formats a time in milliseconds with the given pattern in the default locale and time zone,
     * e.g. "yyyyMMddHHmmss" gives "20240102030405".
     */
    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
