package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One ink of a printer. An order of -1 ends the list.
 */
public final class CLSSInkInfo {
    public String model;
    public String color;
    /** 0 enough ink, 1 low, 2 empty. */
    public int inkstatus;
    /** Percent left. */
    public int level;
    public int order;
}
