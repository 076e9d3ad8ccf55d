package jp.co.fenrovex.bsd.ad.sdk.core.device;

import java.net.InetSocketAddress;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ResettableConnection;

/**
 * Status and control requests to one printer. Blocking: use it on worker threads only.
 */
public class DeviceCommunicator {
    /** Address and port of the printer. */
    public final InetSocketAddress endpoint;
    private final int connectMode;

    /**
     * The protocol and MAC address name the printer but do not change how requests reach it.
     */
    public DeviceCommunicator(String ipAddress, int protocol, String macAddress, int connectMode) {
        this.endpoint = new InetSocketAddress(ipAddress, PrinterConnection.port());
        this.connectMode = connectMode;
    }

    /**
     * A new, unconnected connection of the kind the printer's connect mode needs.
     */
    public PrinterConnection openConnection() {
        return connectMode == 0 ? new ResettableConnection() : new PrinterConnection();
    }

    /**
     * @return 0 when connected, -1 when the printer cannot be reached
     */
    public static int connect(PrinterConnection connection, InetSocketAddress endpoint) {
        return connection.connect(endpoint);
    }

    /**
     * The printer's answer to STATUS, or null.
     */
    public CLSSStatusResponsePrint getStatus(PrinterConnection connection) {
        Map<String, String> values = connection.request("STATUS");
        return values == null ? null : new CLSSStatusResponsePrint(values);
    }

    /**
     * Reads a STATUS answer: status, errortype, supportcode, ink as model:color:status:level
     * entries separated by ";", battery as status:level.
     */
    public static ClssPrinterStatus toPrinterStatus(CLSSStatusResponsePrint response) {
        Map<String, String> values = response.values;
        ClssPrinterStatus status = new ClssPrinterStatus();
        status.status = toInt(values.get("status"));
        status.errorType = toInt(values.get("errortype"));
        status.supportCode = values.get("supportcode");
        String inks = values.get("ink");
        if (inks != null && !inks.isEmpty()) {
            String[] entries = inks.split(";");
            status.inkInfo = new CLSSInkInfo[entries.length];
            for (int i = 0; i < entries.length; i++) {
                String[] f = entries[i].split(":");
                CLSSInkInfo ink = new CLSSInkInfo();
                ink.model = f[0];
                ink.color = f[1];
                ink.inkstatus = toInt(f[2]);
                ink.level = toInt(f[3]);
                ink.order = i;
                status.inkInfo[i] = ink;
            }
        }
        String battery = values.get("battery");
        if (battery != null && !battery.isEmpty()) {
            String[] f = battery.split(":");
            status.batteryInfo = new CLSSBatteryInfo();
            status.batteryInfo.status = toInt(f[0]);
            status.batteryInfo.level = toInt(f[1]);
        }
        return status;
    }

    /**
     * @return 0 when the printer took the command
     */
    public static int powerOff(PrinterConnection connection) {
        return connection.request("POWEROFF") != null ? 0 : -1;
    }

    /**
     * Resets the printer: its job is dropped and its errors cleared.
     *
     * @return 0 when the printer took the command
     */
    public static int reset(PrinterConnection connection) {
        return connection.request("RESET") != null ? 0 : -1;
    }

    /**
     * Cancels the job the printer is printing.
     *
     * @return 0 when the printer took the command
     */
    public static int cancel(PrinterConnection connection) {
        return connection.request("CANCEL") != null ? 0 : -1;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
