package cn.dorritra.app.bluetoothprint.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框小数位数过滤
 */
public class EditTextLengthFilter implements InputFilter {
    public final static int MAX_VALUE = 1000; //最大数值
    public final static int POINT_LENGTH = 1;//小数位数

    Pattern p = Pattern.compile("[0-9]*");

    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {
        // 小数点只能输入在末尾，否则保持原内容
        if (source.toString().equals(".") && dest.toString().length() != dstart) {
            return dest.subSequence(dstart, dend);
        }
        String dValue = dest.toString();
        // The text as it would read with the change made.
        String result = dValue.substring(0, dstart) + source.subSequence(start, end) + dValue.substring(dend);
        System.out.println(dValue);
        // Empty source means a deletion; returning null accepts it as is.
        if ("".equals(source.toString())) {
            return null;
        }

        Matcher m = p.matcher(source);
        // Once the text holds a dot, only digits may be added; before that digits with one "."
        // are also allowed, and the text they give is checked below.
        if (dValue.contains(".")) {
            if (!m.matches()) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!m.matches() && !source.toString().matches("[0-9]*\\.[0-9]*")) {
                return dest.subSequence(dstart, dend);
            }
        }
        if (!source.toString().equals("") && !result.equals(".")) {
            // The value is checked as the text would read, e.g. "100"+"0" gives 1000 and passes,
            // "1000"+"." and "1000"+"0" are rejected.
            double input = Double.parseDouble(result);
            if (input > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            } else if (input == MAX_VALUE) {
                if (source.toString().equals(".")) {
                    return dest.subSequence(dstart, dend);
                }
            }
        }

        if (result.contains(".")) {
            int index = result.indexOf(".");
            // The digits after the dot in the text as it would read: with "12.5", typing at the
            // end or right after the dot gives two and is rejected.
            if (result.length() - index - 1 > POINT_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
        }
        String[] strings = dest.toString().split("\\.");
        if (strings.length > 1) {
            String s = strings[1];
            int diff = s.length() + 1 - POINT_LENGTH;
            //判断小数点后数字的长度
            if (s.length() > POINT_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
            //截断超出小数位数的输入
            if (diff > 0) {
                int end2 = end - diff;
                if (end2 > 0 && source.length() >= end2) {
                    return source.subSequence(start, end2);
                }
            }
        }
        // null keeps the input as typed, in place of what it replaces
        return null;
    }
}
