package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's own network address.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Returns the IPv4 address of the phone on its Wi-Fi network, such as "192.168.1.20", or null
     * when the phone is not on Wi-Fi.
     */
    public static String getLocalAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // The address comes in network byte order, so its first octet is the lowest byte.
        int address = info == null ? 0 : info.getIpAddress();
        if (address == 0) {
            return null;
        }
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "."
                + ((address >> 16) & 0xff) + "." + ((address >> 24) & 0xff);
    }
}
