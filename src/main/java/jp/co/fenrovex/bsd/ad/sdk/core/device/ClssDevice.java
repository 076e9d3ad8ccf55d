package jp.co.fenrovex.bsd.ad.sdk.core.device;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ObjectField;
import jp.co.fenrovex.bsd.ad.sdk.core.annotation.ValueField;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ProtocolResolver;

/**
 * A printer on the network: who it is, where it is, and its answer to the capability request.
 */
public abstract class ClssDevice {
    @ValueField
    public String printerName;
    /** Model name. */
    public String deviceName;
    @ValueField
    public String ipAddress;
    @ValueField
    public String macAddress;
    /** IEEE 1284 device id, with the serial number after "PSE:". */
    public String deviceId;
    public int printerType;
    /** Number the printer gave the last connection that identified it. */
    public int sessionId;
    @ValueField
    public int protocolSetting;
    @ValueField
    protected int connectMode;
    /** The printer's answer to CAPABILITY, read by the load methods. */
    @ObjectField
    protected Map<String, String> capabilityResponse;

    /**
     * Protocol of the printer, 1 or 2.
     */
    public int getProtocol() {
        return ProtocolResolver.resolve(this.protocolSetting);
    }

    /**
     * 0 when the phone is on the printer's own network (direct), 1 when both are on a LAN.
     */
    public int getConnectMode() {
        return this.connectMode;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    /**
     * Asks the printer at its address, or at host while its address is not known, who it is.
     *
     * @return 0 when the printer answered
     */
    public int prepareConnection(String host) {
        if (this.ipAddress == null) {
            this.ipAddress = host;
        }
        Map<String, String> identity = request("IDENTIFY");
        if (identity == null) {
            return -1;
        }
        this.printerName = identity.get("name");
        this.deviceName = identity.get("model");
        this.macAddress = identity.get("mac");
        this.deviceId = identity.get("deviceid");
        this.protocolSetting = toInt(identity.get("protocol"));
        this.connectMode = toInt(identity.get("connectmode"));
        this.printerType = toInt(identity.get("type"));
        this.sessionId = toInt(identity.get("session"));
        return 0;
    }

    /**
     * Asks the printer what it can print and how it is set up.
     *
     * @return 0 when the printer answered
     */
    public int requestCapability() {
        Map<String, String> response = request("CAPABILITY");
        if (response == null) {
            return -1;
        }
        this.capabilityResponse = response;
        return 0;
    }

    /**
     * Takes what follows from the capability, once it is loaded.
     */
    public abstract void parseCapability();

    /**
     * Works out the default print settings.
     */
    public abstract void loadDefaultSettings();

    /**
     * The printer's paper sizes (CLSSPaperSizeInfo).
     */
    public abstract List getSizeInfoList();

    /**
     * Sends a command to the printer on a connection of its own and returns its answer, or null.
     */
    protected Map<String, String> request(String command) {
        PrinterConnection connection = new PrinterConnection();
        if (this.ipAddress == null
                || connection.connect(new InetSocketAddress(this.ipAddress, PrinterConnection.port())) != 0) {
            return null;
        }
        Map<String, String> response = connection.request(command);
        connection.close();
        return response;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
