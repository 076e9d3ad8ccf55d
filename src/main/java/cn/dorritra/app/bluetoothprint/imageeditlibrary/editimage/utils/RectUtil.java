package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

/**
 * 矩形工具
 */
public class RectUtil {

    /**
     * Scales the rect about its own centre: a 100x50 rect scaled by 2 becomes 200x100 with the
     * same centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float halfW = rect.width() * scale / 2;
        float halfH = rect.height() * scale / 2;
        rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    /**
     * Moves the rect so its centre is turned by degrees about (cx, cy); its size is kept. A rect
     * centred at (10, 0) turned 90 degrees about (0, 0) is centred at (0, 10).
     */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float dx = rect.centerX() - cx;
        float dy = rect.centerY() - cy;
        float newX = (float) (cx + dx * cos - dy * sin);
        float newY = (float) (cy + dx * sin + dy * cos);
        rect.offset(newX - rect.centerX(), newY - rect.centerY());
    }
}
