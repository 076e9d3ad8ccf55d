package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * One amount of extension a printer offers for borderless prints.
 */
public final class CLSSBorderInfo {
    public int extension;
}
