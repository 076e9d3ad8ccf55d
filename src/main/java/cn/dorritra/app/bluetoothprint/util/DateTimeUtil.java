package cn.dorritra.app.bluetoothprint.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss" gives
     * "20240805143000".
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
