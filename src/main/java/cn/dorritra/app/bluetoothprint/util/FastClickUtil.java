package cn.dorritra.app.bluetoothprint.util;

public class FastClickUtil {
    private static final int MIN_DELAY_TIME = 1000;
    /**
     * Starts one delay in the past, so the very first click always passes.
     */
    private static long lastClickTime = -MIN_DELAY_TIME;

    /**
     * 防止重复点击
     * Returns true when the click may go ahead: at least MIN_DELAY_TIME ms have passed since the
     * last click that went ahead. A click within that time returns false and does not restart it.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean flag = (curClickTime - lastClickTime) >= MIN_DELAY_TIME;
        if (flag) {
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
