package jp.co.fenrovex.bsd.ad.sdk.core.device;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;

/**
 * Status of a printer. status: 1 idle, 2 printing, 3 canceled, 4 error while a job waits, 5 error;
 * errorType: 1 busy, 2 paper empty, 3 paper jam, 4 cover open, 5 to 8 other errors.
 * A new instance holds no status at all.
 */
public class ClssPrinterStatus {
    public int status;
    public int errorType;
    public String supportCode;
    public CLSSInkInfo[] inkInfo;
    public CLSSBatteryInfo batteryInfo;
}
