package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.util.Log;

/**
 * Log of the SDK's public layer.
 */
public final class SdkLogger {
    private static final String TAG = "CanonPrintSdk";

    private SdkLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
