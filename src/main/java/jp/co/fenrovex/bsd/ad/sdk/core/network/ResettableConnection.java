package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.net.InetSocketAddress;

/**
 * Connection to a printer in direct mode (connect mode 0), where the phone is on the printer's
 * own network and the printer can be reset from a fresh connection.
 */
public class ResettableConnection extends PrinterConnection {

    /**
     * Resets the printer at the endpoint over a connection of its own. Returns true when the
     * printer took the reset.
     */
    public static boolean resetConnection(InetSocketAddress endpoint) {
        PrinterConnection connection = new PrinterConnection();
        if (connection.connect(endpoint) != 0) {
            return false;
        }
        boolean reset = connection.request("RESET") != null;
        connection.close();
        return reset;
    }
}
