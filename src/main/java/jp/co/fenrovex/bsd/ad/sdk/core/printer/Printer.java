package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DebugLog;

/**
 * A printer with what it can print, how it is set up, and the settings of the job it is given.
 * The load methods read the printer's capability answer; negotiation is left to subclasses.
 */
public class Printer extends ClssDevice {
    /** 1 before a mode is chosen, 2 JPEG, 3 JPEG pages. */
    protected int deviceMode;
    public boolean sizeLoaded;
    public boolean mediaLoaded;
    public boolean capabilityLoaded;
    public boolean configLoaded;
    public boolean deviceLoaded;
    /** How far isPrintableSettings checks: 0 each setting on its own, 1 also their combination. */
    public int printableSettingsMode;

    private CLSSCapabilityResponsePrint capability;
    private CLSSConfigurationResponsePrint configuration;
    private boolean paperSelectable;
    private int firstFunction;
    private int secondFunction;
    private PrintSettings printSettings = new PrintSettings();

    /**
     * Chooses the print mode from the capability. A plain printer chooses none.
     *
     * @return 0 when a mode was chosen
     */
    public int selectJpegMode() {
        return -1;
    }

    /**
     * Works out the print settings. A plain printer negotiates nothing.
     *
     * @return 0 when the settings were worked out
     */
    public int negotiate() {
        return -1;
    }

    @Override
    public List getSizeInfoList() {
        return capability == null ? Collections.emptyList() : Arrays.asList(capability.sizeinfo);
    }

    @Override
    public void parseCapability() {
        selectJpegMode();
    }

    @Override
    public void loadDefaultSettings() {
        negotiate();
    }

    public CLSSCapabilityResponsePrint getCapability() {
        return capability;
    }

    public CLSSConfigurationResponsePrint getConfiguration() {
        return configuration;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setFirstFunction(int code) {
        this.firstFunction = code;
    }

    public void setSecondFunction(int code) {
        this.secondFunction = code;
    }

    /**
     * Whether the paper size can be chosen at the printer.
     */
    public boolean isPaperSelectable() {
        return paperSelectable;
    }

    public void loadCapability() {
        capability = capabilityResponse == null ? null : CLSSCapabilityResponsePrint.parse(capabilityResponse);
        capabilityLoaded = capability != null;
        sizeLoaded = capabilityLoaded && capability.sizeinfo.length > 0;
        mediaLoaded = capabilityLoaded && capability.mediainfo.length > 0;
    }

    public void loadConfiguration() {
        configuration = capabilityResponse == null ? null : CLSSConfigurationResponsePrint.parse(capabilityResponse);
        configLoaded = configuration != null;
    }

    public void loadDeviceInfo() {
        deviceLoaded = printerName != null && deviceId != null;
    }

    public void loadStatus() {
        Map<String, String> status = request("STATUS");
        DebugLog.log(printerName + " status: " + (status == null ? "no answer" : status.get("status")));
    }

    public void loadExtras() {
        if (capabilityResponse != null) {
            printableSettingsMode = "1".equals(capabilityResponse.get("printablemode")) ? 1 : 0;
            paperSelectable = "1".equals(capabilityResponse.get("paperselectable"));
        }
    }

    /**
     * Gives the printer the settings of the job it is to print next.
     */
    public void setPrintSettings(PrintSettings printSettings) {
        this.printSettings = printSettings;
    }

    public int getCopies() {
        return printSettings.copies;
    }

    public int getPaperSize() {
        return printSettings.paperSize;
    }

    public int getMediaType() {
        return printSettings.mediaType;
    }

    /**
     * 1 one-sided, 2 two-sided.
     */
    public int getDuplex() {
        return printSettings.duplexPrint;
    }

    public boolean isBorderless() {
        return printSettings.borderlessPrint == 2;
    }

    public int getStartPage() {
        return printSettings.startPage;
    }

    public int getEndPage() {
        return printSettings.endPage;
    }

    /**
     * 2 when the printer takes the job as JPEG, 3 as JPEG pages.
     */
    public int getJpegMode() {
        return deviceMode;
    }

    /**
     * Whether the printer lets the job choose its paper source.
     */
    public boolean isInputBinSupported() {
        if (capability != null && capability.availableInputBinSettings != null) {
            for (int bin : capability.availableInputBinSettings) {
                if (bin != 65535) {
                    return true;
                }
            }
        }
        return false;
    }
}
