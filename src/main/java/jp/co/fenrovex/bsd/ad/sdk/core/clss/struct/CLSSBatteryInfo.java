package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Battery of a printer.
 */
public final class CLSSBatteryInfo {
    /** 0 no battery, 1 on battery, 2 charging. */
    public int status;
    /** Percent left. */
    public int level;
}
