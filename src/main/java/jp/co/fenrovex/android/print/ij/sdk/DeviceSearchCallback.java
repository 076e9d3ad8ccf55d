/*
 * Passes device-search events from DeviceSearcher to a DiscoveryHandler as messages, so the
 * handler processes them on its own looper. What 0 carries the found ClssDevice, and what 1
 * carries the hasError flag boxed as a Boolean.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.os.Message;

import jp.co.fenrovex.android.print.ij.internal.DeviceSearcher;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;

/** 端末検索状態を通知するリスナ実装 */
final class DeviceSearchCallback implements DeviceSearcher.Listener {

    final CanonPrintDeviceBase.DiscoveryHandler handler;

    DeviceSearchCallback(CanonPrintDeviceBase.DiscoveryHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onFoundDevice(ClssDevice device) {
        Message msg = handler.obtainMessage(0, device);
        handler.sendMessage(msg);
    }

    @Override
    public final void onSearchFinished(boolean hasError) {
        Message msg = handler.obtainMessage(1, Boolean.valueOf(hasError));
        handler.sendMessage(msg);
    }
}
