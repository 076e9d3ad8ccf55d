package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.util.Log;

/**
 * Log of the SDK's printer layer.
 */
public final class DebugLog {
    private static final String TAG = "ClssPrinter";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
